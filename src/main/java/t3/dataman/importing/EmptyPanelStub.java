/*
 * Package-private class that declares no fields or methods.
 */
package t3.dataman.importing;

class EmptyPanelStub {
}
