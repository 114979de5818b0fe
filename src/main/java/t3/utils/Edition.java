package t3.utils;

/**
 * The editions a licence can cover. The software id is the edition's digit in a licence's edition
 * code.
 */
public enum Edition {
  CORE(2),
  PRO(1),
  ENTERPRISE(5);

  private final int softwareId;

  Edition(int softwareId) {
    this.softwareId = softwareId;
  }

  public int getSoftwareId() {
    return softwareId;
  }
}
