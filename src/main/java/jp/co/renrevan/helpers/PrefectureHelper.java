/*
 * Holds a fixed table of Japan's prefectures, one row each, with an English name, a Japanese name
 * and two coordinate strings, and serves lookups by row position. A static flag, seeded from the
 * stored language in PreferenceValues, chooses which name column getPrefectureNameAt returns.
 */
package jp.co.renrevan.helpers;

public final class PrefectureHelper {

	/**
	 * Row 0 is all empty strings, so the prefectures sit at positions 1 to 47 and position 0 gives
	 * empty values from every getter; the columns are English name, Japanese name, longitude and
	 * latitude, all kept as strings.
	 */
	private static final String[][] prefectureData = {
		{ "", "", "", "" },
		{ "Hokkaido", "北海道", "141.347899", "43.063968" },
		{ "Aomori", "青森県", "140.740593", "40.824623" },
		{ "Iwate", "岩手県", "141.152667", "39.703531" },
		{ "Miyagi", "宮城県", "140.872103", "38.268839" },
		{ "Akita", "秋田県", "140.102334", "39.718600" },
		{ "Yamagata", "山形県", "140.363634", "38.240437" },
		{ "Fukushima", "福島県", "140.467521", "37.750299" },
		{ "Ibaraki", "茨城県", "140.446793", "36.341813" },
		{ "Tochigi", "栃木県", "139.883565", "36.565725" },
		{ "Gunma", "群馬県", "139.060156", "36.391208" },
		{ "Saitama", "埼玉県", "139.648933", "35.857428" },
		{ "Chiba", "千葉県", "140.123308", "35.605058" },
		{ "Tokyo", "東京都", "139.691704", "35.689521" },
		{ "Kanagawa", "神奈川県", "139.642514", "35.447753" },
		{ "Niigata", "新潟県", "139.023221", "37.902418" },
		{ "Toyama", "富山県", "137.211338", "36.695290" },
		{ "Ishikawa", "石川県", "136.625573", "36.594682" },
		{ "Fukui", "福井県", "136.221642", "36.065219" },
		{ "Yamanashi", "山梨県", "138.568449", "35.664158" },
		{ "Nagano", "長野県", "138.181224", "36.651289" },
		{ "Gifu", "岐阜県", "136.722291", "35.391227" },
		{ "Shizuoka", "静岡県", "138.383054", "34.976978" },
		{ "Aichi", "愛知県", "136.906565", "35.180188" },
		{ "Mie", "三重県", "136.508591", "34.730283" },
		{ "Shiga", "滋賀県", "135.868590", "35.004531" },
		{ "Kyoto", "京都府", "135.755608", "35.021004" },
		{ "Osaka", "大阪府", "135.519661", "34.686297" },
		{ "Hyogo", "兵庫県", "135.183025", "34.691279" },
		{ "Nara", "奈良県", "135.832744", "34.685333" },
		{ "Wakayama", "和歌山県", "135.167506", "34.226034" },
		{ "Tottori", "鳥取県", "134.237672", "35.503869" },
		{ "Shimane", "島根県", "133.050499", "35.472297" },
		{ "Okayama", "岡山県", "133.934675", "34.661772" },
		{ "Hiroshima", "広島県", "132.459622", "34.396560" },
		{ "Yamaguchi", "山口県", "131.470500", "34.186121" },
		{ "Tokushima", "徳島県", "134.559303", "34.065770" },
		{ "Kagawa", "香川県", "134.043444", "34.340149" },
		{ "Ehime", "愛媛県", "132.765362", "33.841660" },
		{ "Kochi", "高知県", "133.531080", "33.559705" },
		{ "Fukuoka", "福岡県", "130.418314", "33.606785" },
		{ "Saga", "佐賀県", "130.298822", "33.249367" },
		{ "Nagasaki ", "長崎県", "129.873756", "32.744839" },
		{ "Kumamoto", "熊本県", "130.741667", "32.789828" },
		{ "Oita", "大分県", "131.612591", "33.238194" },
		{ "Miyazaki", "宮崎県", "131.423855", "31.91109" },
		{ "Kagoshima", "鹿児島県", "130.557981", "31.560148" },
		{ "Okinawa", "沖縄県", "127.680932", "26.212401" } };

	/**
	 * Read once when the class is first loaded; a later PreferenceValues.setLanguage call does not
	 * change it, only toggleLanguage does.
	 */
	private static boolean isJapanese = PreferenceValues.getLanguage()
			.equals(PreferenceValues.TAG_LANGUAGE_JA);

	/**
	 * Flips the in-memory flag only; nothing is written back to preferences, so after a restart
	 * the flag is seeded again from the stored language.
	 */
	public static void toggleLanguage() {
	
		isJapanese = !isJapanese;
	
	}//function
	
	/**
	 * Picks column 1 when the flag is set and column 0 otherwise, e.g. position 13 gives "Tokyo"
	 * or "東京都"; a position below 0 or above 47 throws ArrayIndexOutOfBoundsException.
	 */
	public static String getPrefectureNameAt(int position) {
		
		return isJapanese ? prefectureData[position][1] : prefectureData[position][0];
		
	}//function

	/**
	 * Returns column 2 unparsed, e.g. "139.691704" for position 13; callers convert it if they
	 * need a number.
	 */
	public static String getLongtitueAt(int position) {
		
		return prefectureData[position][2];

	}//function
	
	/**
	 * Column 3, also a raw string; position 0 returns an empty string.
	 */
	public static String getLatitudeAt(int position) {
	
		return prefectureData[position][3];
	
	}//function
	
	/**
	 * Counts the empty row too, so this returns 48 rather than 47; valid positions run 0 to 47.
	 */
	public static int getPrefectureCount() {
	
		return prefectureData.length;
	
	}//function
	
	/**
	 * Hands back the table's own row array, not a copy, so writing into it changes what every
	 * later getter returns.
	 */
	public static String[] getPrefectureDetailsAt(int position) {
	
		return prefectureData[position];
	
	}//function
	
}//Class
