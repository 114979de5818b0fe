/*
 * Keeps one host-bound license record for the core edition and persists it AES-encrypted, under a
 * build-derived fingerprint, in every store the registry returns for that edition. getLicense
 * loads the first stored copy on demand, re-checks it against the host's id and start time, writes
 * it back and returns it; if nothing can be loaded it returns License.NONE. issueLicense replaces
 * the record and stores it, and removeStored deletes it from all stores. The keys, IV and
 * fingerprint are all derived from the same build year, month and software id, so changing any of
 * those makes earlier stored values unreadable.
 */
package t3.common.lic;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.pmw.tinylog.Logger;

import t3.common.lic.store.LicenseStore;
import t3.common.lic.store.StoreRegistry;
import t3.utils.Edition;

public class LicenseManager {

    /**
     * Supplies the host id that records are bound to and the start time that expiry is checked
     * against.
     */
    private final LicenseHost host;

    // encryption and decryption with AES
    private byte[] encryptKey = new byte[16];
    /**
     * Both keys are 16 bytes, the AES-128 key size; the constructor changes one byte of each in
     * the same way, which is what lets decrypt read what encrypt wrote.
     */
    private byte[] decryptKey = new byte[16];
    /**
     * Cached record; stays null until loadStored succeeds or issueLicense runs.
     */
    private LicenseRecord license;

    public LicenseManager(LicenseHost host) {
        this.host = host;
        byte softwareId = (byte) Edition.CORE.getSoftwareId();
        // With the fixed build year and month this is 20186, and 20186 % 16 = 10, so only byte 10
        // of each key gets the software id added.
        int offset = 10 * getBuildYear() + this.getBuildMonth();
        // adjust the cipher keys according to the computed offset
        decryptKey[offset % decryptKey.length] = (byte) ((decryptKey[offset % decryptKey.length] + softwareId) % 256);
        encryptKey[offset % encryptKey.length] = (byte) ((encryptKey[offset % encryptKey.length] + softwareId) % 256);
    }

    /**
     * @return a file-name-safe, lower-cased base64 MD5 fingerprint of the application and build
     */
    String computeFingerprint() {
        // Every input is fixed, so the same build always yields the same fingerprint and finds the
        // same stored entry.
        String str = String.format("NC/%s/%d/%d/%d", "t3/dataman/mongodb/app/AppRunner", getBuildYear(), getBuildMonth(), Edition.CORE.getSoftwareId());

        if (str == null) {
            str = "NC";
        }
        try {
            // MD5 gives 16 bytes, which base64 turns into 24 characters with padding; lowercasing
            // and replacing '+', '/' and '=' with '-' makes the result usable as a file name.
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(str.getBytes());
            str = BaseEncoding.base64().encode(thedigest);
            str = str.toLowerCase();
            str = str.replaceAll("[^a-zA-Z0-9.-]", "-");
        } catch (NoSuchAlgorithmException e) {
            // In that case the unhashed formatted string is returned, so stores are keyed
            // differently than when hashing works.
            Logger.error(e, "MD MD5 not found");
        }
        return str;
    }

    private int getBuildYear() {
        return 2018;
    }

    private int getBuildMonth() {
        return 6;
    }

    public License getLicense() {
        if (null == this.license) {
            // A failed load leaves the record null, so the next call tries the stores again.
            loadStored();
        }
        if (null != this.license) {
            // refresh can only mark the record invalid, never valid again, and the record is
            // stored straight after, so the invalid flag is persisted.
            refresh(this.license);
            store(this.license);
            return this.license;
        }
        return License.NONE;
    }

    public void issueLicense(boolean compliant) {
        // Stamped with the current time and the host's current id, so the first refresh finds a
        // matching host.
        this.license = LicenseRecord.create(new Date(), this.host.getHostId(), compliant);
        store(this.license);
    }

    private void refresh(LicenseRecord rec) {
        // A missing host id counts as a mismatch and marks the record invalid.
        if (rec.getHostId() == null) {
            rec.setInvalid(true);
        } else if (rec.getHostId().mismatches(this.host.getHostId())) {
            rec.setInvalid(true);
        }
        if (rec.isTimeLimited()) {
            Date da = rec.getExpiryDate();
            // Expiry is compared with the host's start time rather than the current clock.
            if (this.host.getStartTime().after(da)) {
                rec.setInvalid(true);
            }
        }
    }

    private boolean store(LicenseRecord license2) {
        String value = encrypt(license2);
        if (null == value) {
            return false;
        }
        String fingerprint = computeFingerprint();
        // Returns true if at least one store accepted the write; failures in the other stores are
        // only logged.
        boolean res = false;
        for (LicenseStore store : (List<LicenseStore>) StoreRegistry.getStores(Edition.CORE)) {
            try {
                store.write(fingerprint, value);
                res = true;
            } catch (IOException e) {
                Logger.warn(e, "Warning: store.write failed on {0}", store.toString());
            }
        }
        return res;
    }

    private boolean loadStored() {
        String value = null;
        String fingerprint = computeFingerprint();
        for (LicenseStore store : (List<LicenseStore>) StoreRegistry.getStores(Edition.CORE)) {
            // Stores are tried in registry order and the first non-null value wins; later stores
            // are not read.
            value = store.read(fingerprint);
            if (null != value) {
                break;
            }
        }
        if (null == value) {
            return false;
        }
        // decrypt returns null on any decoding or cipher failure, so this reports false and
        // getLicense falls back to License.NONE.
        this.license = decrypt(value);
        return null != this.license;
    }

    private String encrypt(LicenseRecord license2) {
        byte[] iv = new byte[]{0x23, (byte) 0x91, 0x64, 0x02, 0x12, (byte) 0xEA, 0x33, 0x42, (byte) 0xDE, (byte) 0xD9, 0x00, (byte) 0xFA, 0x19, (byte) 0xF2, 0x00, (byte) 0xF8};
        String encryptedValue = null;
        try {
            // Each IV byte is shifted by the same amount, 20186 mod 256 = 218; this loop must
            // match the one in decrypt exactly or stored values cannot be decrypted.
            for (int i = 0; i < iv.length; i++) {
                iv[i] =
                        (byte) ((iv[i] + (10 * getBuildYear() + getBuildMonth())) % 256);
            }
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            SecretKeySpec skeySpec = new SecretKeySpec(this.encryptKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivspec);

            // Encodes with the platform default charset; decrypt uses new String with the same
            // default, so both sides agree only on the same platform setting.
            byte[] encrypted = cipher.doFinal(license2.toString().getBytes());
            encryptedValue = BaseEncoding.base64().encode(encrypted);
        } catch (NoSuchPaddingException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException e) {
            Logger.error(e, "Non Commercial encryption failure");
        }
        return encryptedValue;
    }

    private LicenseRecord decrypt(String encoded) {
        byte[] iv = new byte[]{0x23, (byte) 0x91, 0x64, 0x02, 0x12, (byte) 0xEA, 0x33, 0x42, (byte) 0xDE, (byte) 0xD9, 0x00, (byte) 0xFA, 0x19, (byte) 0xF2, 0x00, (byte) 0xF8};
        LicenseRecord rec = null;

        try {
            // Rebuilds the same IV as encrypt.
            for (int i = 0; i < iv.length; i++) {
                iv[i] =
                        (byte) ((iv[i] + (10 * getBuildYear() + getBuildMonth())) % 256);
            }
            IvParameterSpec ivspec = new IvParameterSpec(iv);

            SecretKeySpec skeySpec = new SecretKeySpec(this.decryptKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivspec);

            // IllegalArgumentException, caught below, is what Guava's decode throws on malformed
            // base64 text.
            byte[] decrypted = cipher.doFinal(BaseEncoding.base64().decode(encoded));
            rec = LicenseRecord.parse(new String(decrypted));
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException | InvalidKeyException | BadPaddingException | InvalidAlgorithmParameterException | IllegalArgumentException e) {
            Logger.error(e, "Non Commercial decryption failed");
        }
        return rec;
    }

    public void removeStored() {
        String fingerprint = computeFingerprint();
        // Tries every store; a failure in one is logged and the rest are still tried.
        for (LicenseStore store : (List<LicenseStore>) StoreRegistry.getStores(Edition.CORE)) {
            try {
                store.remove(fingerprint);
            } catch (IOException e) {
                Logger.warn(e, "Warning: store.delete failed on {0}", store.toString());
            }
        }
    }
}
