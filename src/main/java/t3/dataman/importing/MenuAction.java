package t3.dataman.importing;

/**
 * An action a menu item or tool item can stand for.
 */
interface MenuAction {

	/**
	 * The menu label, & marking the mnemonic.
	 */
	String getLabel();
}
