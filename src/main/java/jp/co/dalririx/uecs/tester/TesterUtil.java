/*
 * Static helpers for comparing IP address strings and for converting between double arrays and
 * comma-separated text. The private constructor stops the class from being instantiated.
 */
package jp.co.dalririx.uecs.tester;

import jp.co.dalririx.uecs.CommonUtils;

/**
 * テスター用ユーティリティ.
 */
public class TesterUtil {

	private TesterUtil() {}

	/**
	 * IPアドレスの比較
	 * ○判定基準<br>
	 * <pre>
	 * ([比較対象1][比較対象2]) → [算出結果]
	 * (192.168.0.1, 192.168.0.5) → -1
	 * (192.168.0.6, 192.168.0.5) → 1
	 * (192.168.0.1, 192.168.1.1) → -1
	 * (192.168.1.1, 192.168.0.2) → 1
	 * (192.168.0.2, 192.168.0.2) → 0
	 * </pre>
	 */
	public static int compareIP(String address1, String address2) {
		byte[] ad1 = CommonUtils.addressToBytes(address1);
		byte[] ad2 = CommonUtils.addressToBytes(address2);
		for (int i=0; i<ad1.length; i++) {
			// Java bytes are signed, so masking with 0xff turns 192 (stored as -64) back into 192
			// and keeps the comparison unsigned.
			int num1 = ad1[i] & 0xff;
			int num2 = ad2[i] & 0xff;
			if (num1 < num2) {
				return -1;
			} else if (num1 > num2) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * 配列をCSV（カンマ区切り）へ変換します.
	 *
	 * @param vals 配列
	 * @return csv
	 */
	public static String toCsv(double[] vals) {
		StringBuilder sb = new StringBuilder();
		// A null or empty array gives "". Each value is written by StringBuilder's double form, so
		// {1, 2.5} gives "1.0,2.5".
		if (vals != null) {
			for (double num : vals) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(num);
			}
		}
		return sb.toString();
	}

	/**
	 * CSV（カンマ区切り）を配列へ変換します.
	 *
	 * @param csv CSV形式の文字列
	 * @return vals 配列
	 */
	public static double[] toArray(String csv) {
		// "1,2.5" gives {1.0, 2.5}. An empty string splits to one empty element, and
		// Double.parseDouble throws NumberFormatException on that or on any non-numeric field.
		String[] strs = csv.split(",");
		double[] vals = new double[strs.length];
		for (int j=0; j<strs.length; j++) {
			vals[j] = Double.parseDouble(strs[j]);
		}
		return vals;
	}
}
