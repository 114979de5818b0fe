package t3.common.lic.store;

import java.util.List;

import t3.utils.Edition;

/**
 * The stores licence values are kept in.
 */
public final class StoreRegistry {

    private static final List<LicenseStore> STORES = List.of(new FileLicenseStore());

    private StoreRegistry() {
    }

    /**
     * @return the stores for the edition's licences; every edition's are kept in the settings folder
     */
    public static List<LicenseStore> getStores(Edition edition) {
        return STORES;
    }
}
