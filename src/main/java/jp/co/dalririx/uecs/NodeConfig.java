package jp.co.dalririx.uecs;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

/**
 * このクラスはxmlを拡張したpropertiesファイル用のローダークラスです.<br> 以下のような形式のファイル(node-config.xml)を想定しています.<br>
 * <br>
 * <font color="blue"> &lt;entry key="name"&gt;Node Name&lt;/entry&gt;<br> </font>
 * 
 */
public class NodeConfig extends Properties {
	private static final long serialVersionUID = -1148528853140933527L;

	public static final String VENDER = "vender";

	public static final String UECS_ID = "uecs_id";

	public static final String UECS_VERSION = "uecs_version";

	public static final String NODE_NAME = "name";

	public static final String NODE_IP = "ip";

	public static final String NODE_MAC = "mac";

	public static final String NODE_BROADCAST = "broadcast";

	/**
	 * Creates an empty configuration. Keys are added through the set methods.
	 */
	public NodeConfig() {
	}

	/**
	 * Reads the Properties XML format. Try-with-resources closes the file even when loadFromXML
	 * throws, and a malformed file surfaces as an IOException.
	 */
	public NodeConfig(String xmlPath) throws IOException {
		try (InputStream in = new FileInputStream(xmlPath)) {
			loadFromXML(in);
		}
	}

	/**
	 * 設定した文字列を返します.<br>
	 * 設定されていない場合はnullです.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した文字列
	 */
	public String getString(String name) {
		return super.getProperty(name);
	}

	/**
	 * 設定した文字列を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した文字列
	 */
	public String getString(String name, String defaultValue) {
		// An empty value is not null, so it is returned as-is instead of defaultValue.
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return super.getProperty(name);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合は0 です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した数値
	 */
	public short getShort(String name) {
		// Only a missing key becomes "0". A value that is present but not a number, or out of
		// range (for example "40000" for short), throws NumberFormatException.
		String val = getProperty(name, "0");
		return Short.parseShort(val);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した数値
	 */
	public short getShort(String name, short defaultValue) {
		// An absent key returns defaultValue without being parsed. A present but malformed value
		// still throws from getShort.
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return getShort(name);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合は0 です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した数値
	 */
	public int getInt(String name) {
		String val = super.getProperty(name, "0");
		return Integer.parseInt(val);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した数値
	 */
	public int getInt(String name, int defaultValue) {
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return getInt(name);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合は0 です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した数値
	 */
	public float getFloat(String name) {
		String val = super.getProperty(name, "0.0");
		return Float.parseFloat(val);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した数値
	 */
	public float getFloat(String name, float defaultValue) {
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return getFloat(name);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合は0 です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した数値
	 */
	public double getDouble(String name) {
		String val = super.getProperty(name, "0.0");
		return Double.parseDouble(val);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した数値
	 */
	public double getDouble(String name, double defaultValue) {
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return getDouble(name);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合は0 です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した数値
	 */
	public long getLong(String name) {
		String val = super.getProperty(name, "0");
		return Long.parseLong(val);
	}

	/**
	 * 設定した数値を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した数値
	 */
	public long getLong(String name, long defaultValue) {
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return getLong(name);
	}

	/**
	 * 設定した値を返します.<br>
	 * 設定されていない場合はfalse です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した値
	 */
	public boolean getBoolean(String name) {
		// Only "true" in any letter case gives true. Every other value, including misspellings,
		// reads as false.
		String val = super.getProperty(name, "false");
		return Boolean.parseBoolean(val);
	}

	/**
	 * 設定した値を返します.<br>
	 * 設定されていない場合はdefaultを返します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param defaultValue
	 *            デフォルト値
	 * @return 設定した値
	 */
	public boolean getBoolean(String name, boolean defaultValue) {
		if (getProperty(name) == null) {
			return defaultValue;
		}

		return getBoolean(name);
	}

	/**
	 * 設定した日付を返します.<br>
	 * 設定されていない場合はnull です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した日付
	 */
	public Date getDate(String name) {
		// A longer stored value is cut to the 8-character pattern, so a 14-digit value written by
		// setDate reads back as its first 8 digits.
		return getDateTime(name, "yyyyMMdd");
	}

	/**
	 * 設定した日時を返します.<br>
	 * 設定されていない場合はnull です.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return 設定した日時
	 */
	public Date getDateTime(String name) {
		return getDateTime(name, "yyyyMMddHHmmss");
	}

	/**
	 * Class オブジェクトを取得します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @return Class オブジェクト
	 */
	public Class<?> getClassObject(String name) {
		try {
			return Class.forName(getString(name));
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private Date getDateTime(String name, String format) {
		String val = super.getProperty(name);
		if (val == null) {
			return null;
		} else {
			// Truncation lets one stored value serve both patterns: "yyyyMMdd" is 8 characters and
			// "yyyyMMddHHmmss" is 14.
			if (val.length() > format.length()) {
				val = val.substring(0, format.length());
			}
		}

		// SimpleDateFormat is not thread-safe, so a new one is built per call. It is lenient by
		// default, so out-of-range fields roll over instead of failing.
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		try {
			// A value that is too short or does not match the pattern yields null, the same as a
			// missing key.
			return fmt.parse(val);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * 文字列を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する文字列
	 */
	public void setString(String name, String val) {
		setProperty(name, val);
	}

	/**
	 * 数値を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する数値
	 */
	public void setShort(String name, Short val) {
		// The parameter is a boxed Short, so a null val throws when it is unboxed.
		setProperty(name, Short.toString(val));
	}

	/**
	 * 数値を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する数値
	 */
	public void setInt(String name, int val) {
		setProperty(name, Integer.toString(val));
	}

	/**
	 * 数値を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する数値
	 */
	public void setLong(String name, long val) {
		setProperty(name, Long.toString(val));
	}

	/**
	 * 数値を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する数値
	 */
	public void setFloat(String name, float val) {
		setProperty(name, Float.toString(val));
	}

	/**
	 * 数値を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する数値
	 */
	public void setDouble(String name, double val) {
		setProperty(name, Double.toString(val));
	}

	/**
	 * 真偽値を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する真偽値
	 */
	public void setBoolean(String name, boolean val) {
		setProperty(name, Boolean.toString(val));
	}

	/**
	 * 日付を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する日付
	 */
	public void setDate(String name, Date val) {
		// Writes to the second, matching getDateTime. getDate reads back only the date part.
		setDate(name, val, "yyyyMMddHHmmss");
	}

	/**
	 * 任意の形式の日付を設定します.<br>
	 * 
	 * @param name
	 *            キー名
	 * @param val
	 *            設定する日付
	 * @param format
	 *            フォーマット
	 */
	public void setDate(String name, Date val, String format) {
		SimpleDateFormat fmt = new SimpleDateFormat(format);
		// Formatting and parsing both use the default time zone, so a value written and read in
		// different zones shifts.
		setProperty(name, fmt.format(val));
	}
}
