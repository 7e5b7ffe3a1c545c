/*
 * Static helpers that turn a byte array into hex text and a dotted IPv4 string into bytes.
 */
package jp.co.dalririx.uecs;

public class CommonUtils {

    private CommonUtils() {
    }

    /**
     * バイト列を区切りなしの大文字16進文字列にします。nullは空文字です。
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                // Masking with 0xff keeps negative bytes as two digits, so -1 becomes FF.
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * IPv4アドレスの文字列(192.168.0.1 など)をバイト列にします。
     */
    public static byte[] addressToBytes(String address) {
        String[] nums = address.split("\\.");
        byte[] bytes = new byte[nums.length];
        for (int i = 0; i < nums.length; i++) {
            // The cast keeps only the low 8 bits, so 192 is stored as the byte -64.
            bytes[i] = (byte) Integer.parseInt(nums[i]);
        }
        return bytes;
    }
}
