package jp.co.renrevan.helpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps three-character weather keycodes to Japanese or English text. It also exposes the same data
 * by position for a grouped list adapter. All data is built once, in the static initializer.
 */
public class WeatherHelper {
    /**
     * Holds the groups in insertion order. This order must match the sorted order of the
     * fullDetails keys, because getIndexEquivalentOfKeycode derives group positions from the
     * sorted keys.
     */
    private static final List<WeatherCategoryDetails> detailsList;
    private static final Map<String, WeatherCategoryDetails> fullDetails;

    static {
        /** Initialize detailsList */
        detailsList = new ArrayList<>();

        /** Use a temporary Map as full detail source */
        Map<String, WeatherCategoryDetails> weatherDetailsFull = new HashMap<>();

        /** Hashmap for Thunderstorm values */
        Map<String, String[]> valuesThunderstorm = new HashMap<>();
        // Each text array holds Japanese at index 0 and English at index 1. Item keys are two
        // characters, so a group digit plus an item key forms a keycode such as "200".
        valuesThunderstorm.put("00", new String[] { "小雨と雷雨", "Thunderstorm with Light Rain" });
        valuesThunderstorm.put("01", new String[] { "雨と雷雨", "Thunderstorm with Rain" });
        valuesThunderstorm.put("02", new String[] { "豪雨と雷雨", "Thunderstorm with Heavy Rain" });
        valuesThunderstorm.put("10", new String[] { "ライト雷雨", "Light Thunderstorm" });
        valuesThunderstorm.put("11", new String[] { "雷", "Thunderstorm" });
        valuesThunderstorm.put("12", new String[] { "ヘビー雷雨", "Heavy Thunderstorm" });
        valuesThunderstorm.put("21", new String[] { "ラグド雷雨", "Ragged Thunderstorm" });
        valuesThunderstorm.put("30", new String[] { "小雨と雷雨", "Thunderstorm with Light Drizzle" });
        valuesThunderstorm.put("31", new String[] { "霧雨と雷雨", "Thunderstorm with Drizzle" });
        valuesThunderstorm.put("32", new String[] { "ヘビー霧雨と雷雨", "Thunderstorm with Heavy Drizzle" });

        /** Hashmap for Drizzle values */
        Map<String, String[]> valuesDrizzle = new HashMap<>();
        valuesDrizzle.put("00", new String[] { "光強度霧雨", "Light Intensity Drizzle" });
        valuesDrizzle.put("01", new String[] { "霧雨", "Drizzle" });
        valuesDrizzle.put("02", new String[] { "ヘビー強度霧雨", "Heavy Intensity Drizzle" });
        valuesDrizzle.put("10", new String[] { "光強度霧雨の雨", "Light Intensity Drizzle Rain" });
        valuesDrizzle.put("11", new String[] { "霧雨の雨", "Drizzle Rain" });
        valuesDrizzle.put("12", new String[] { "ヘビー強度霧雨の雨", "Heavy Intensity Drizzle Rain" });
        valuesDrizzle.put("13", new String[] { "シャワー雨と霧雨", "Shower Rain and Drizzle" });
        valuesDrizzle.put("14", new String[] { "ヘビーシャワー雨と霧雨", "Heavy Shower Rain and Drizzle" });
        valuesDrizzle.put("21", new String[] { "シャワー霧雨", "Shower Drizzle" });

        /** Hashmap for Rain values */
        Map<String, String[]> valuesRain = new HashMap<>();
        valuesRain.put("00", new String[] { "小雨", "Light Rain" });
        valuesRain.put("01", new String[] { "適度な雨", "Moderate Rain" });
        valuesRain.put("02", new String[] { "ヘビー強度レイン", "Heavy Intensity Rain" });
        valuesRain.put("03", new String[] { "非常に豪雨", "Very Heavy Rain" });
        valuesRain.put("04", new String[] { "エクストリーム雨", "Extreme Rain" });
        valuesRain.put("11", new String[] { "冷たい雨", "Freezing Rain" });
        valuesRain.put("20", new String[] { "光強度シャワーレイン", "Light Intensity Shower Rain" });
        valuesRain.put("21", new String[] { "シャワー雨", "Shower Rain" });
        valuesRain.put("22", new String[] { "ヘビー強度シャワーレイン", "Heavy Intensity Shower Rain" });
        valuesRain.put("31", new String[] { "ラギッドシャワー雨", "Ragged Shower Rain" });

        /** Hashmap for Snow values */
        Map<String, String[]> valuesSnow = new HashMap<>();
        valuesSnow.put("00", new String[] { "小雪", "Light snow" });
        valuesSnow.put("01", new String[] { "スノー", "Snow" });
        valuesSnow.put("02", new String[] { "大雪", "Heavy Snow" });
        valuesSnow.put("11", new String[] { "みぞれ", "Sleet" });
        valuesSnow.put("12", new String[] { "シャワーみぞれ", "Shower Sleet" });
        valuesSnow.put("15", new String[] { "小雨や雪", "Light Rain and Snow" });
        valuesSnow.put("16", new String[] { "雨や雪", "Rain and Snow" });
        valuesSnow.put("20", new String[] { "ライトシャワー雪", "Light Shower Snow" });
        valuesSnow.put("21", new String[] { "シャワー雪", "Shower Snow" });
        valuesSnow.put("22", new String[] { "ヘビーシャワー雪", "Heavy Shower Snow" });

        /** Hashmap for Atmosphere values */
        Map<String, String[]> valuesAtmosphere = new HashMap<>();
        valuesAtmosphere.put("01", new String[] { "ミスト", "Mist" });
        valuesAtmosphere.put("11", new String[] { "スモーク", "Smoke" });
        valuesAtmosphere.put("21", new String[] { "ヘイズ", "Haze" });
        valuesAtmosphere.put("31", new String[] { "砂、ほこり旋風", "Sand, Dust Whirls" });
        valuesAtmosphere.put("41", new String[] { "霧", "Fog" });
        valuesAtmosphere.put("51", new String[] { "サンド", "Sand" });
        valuesAtmosphere.put("61", new String[] { "ほこり", "Dust" });
        valuesAtmosphere.put("62", new String[] { "火山灰", "Volcanic Ash" });
        valuesAtmosphere.put("71", new String[] { "スコール", "Squalls" });
        valuesAtmosphere.put("81", new String[] { "竜巻", "Tornado" });

        /** Hashmap for the Clouds values */
        Map<String, String[]> valuesClouds = new HashMap<>();
        valuesClouds.put("00", new String[] { "晴天", "Clear Sky" });
        valuesClouds.put("01", new String[] { "いくつかの雲", "Few Clouds" });
        valuesClouds.put("02", new String[] { "千切れ雲", "Scattered Clouds" });
        valuesClouds.put("03", new String[] { "多くの雲", "Broken Clouds" });
        valuesClouds.put("04", new String[] { "くもり雲", "Overcast Clouds" });

        /** Hashmap for Extremes and Additional values */
        Map<String, String[]> valuesExtremeAndAditional = new HashMap<>();
        valuesExtremeAndAditional.put("00", new String[] { "竜巻", "Tornado" });
        valuesExtremeAndAditional.put("01", new String[] { "熱帯暴風雨", "Tropical Storm" });
        valuesExtremeAndAditional.put("02", new String[] { "ハリケーン", "Hurricane" });
        valuesExtremeAndAditional.put("03", new String[] { "コールド", "Cold" });
        valuesExtremeAndAditional.put("04", new String[] { "ホット", "Hot" });
        valuesExtremeAndAditional.put("05", new String[] { "風の強い", "Windy" });
        valuesExtremeAndAditional.put("06", new String[] { "ハーイル", "Hail" });
        valuesExtremeAndAditional.put("51", new String[] { "穏やかな", "Calm" });
        valuesExtremeAndAditional.put("52", new String[] { "軽風", "Light Breeze" });
        valuesExtremeAndAditional.put("53", new String[] { "そよ風", "Gentle Breeze" });
        valuesExtremeAndAditional.put("54", new String[] { "和風", "Moderate Breeze" });
        valuesExtremeAndAditional.put("55", new String[] { "疾風", "Fresh Breeze" });
        valuesExtremeAndAditional.put("56", new String[] { "雄風", "Strong Breeze" });
        valuesExtremeAndAditional.put("57", new String[] { "高風、近くゲイル", "High Wind, Near Gale" });
        valuesExtremeAndAditional.put("58", new String[] { "ゲイル", "Gale" });
        valuesExtremeAndAditional.put("59", new String[] { "重度のゲイル", "Severe Gale" });
        valuesExtremeAndAditional.put("60", new String[] { "ストーム", "Storm" });
        valuesExtremeAndAditional.put("61", new String[] { "激しい嵐", "Violent Storm" });
        valuesExtremeAndAditional.put("62", new String[] { "ハリケーン", "Hurricane" });

        /** Create WeatherCategoryDetails objects */
        WeatherCategoryDetails thunderstorm = new WeatherCategoryDetails(new String[] { "雷", "Thunderstorm" }, valuesThunderstorm);
        WeatherCategoryDetails drizzle = new WeatherCategoryDetails(new String[] { "霧雨", "Drizzle" }, valuesDrizzle);
        WeatherCategoryDetails rain = new WeatherCategoryDetails(new String[] { "雨", "Rain" }, valuesRain);
        WeatherCategoryDetails snow = new WeatherCategoryDetails(new String[] { "スノー", "Snow" }, valuesSnow);
        WeatherCategoryDetails atmosphere = new WeatherCategoryDetails(new String[] { "気圏", "Atmosphere" }, valuesAtmosphere);
        WeatherCategoryDetails clouds = new WeatherCategoryDetails(new String[] { "雲", "Clouds" }, valuesClouds);
        WeatherCategoryDetails extras = new WeatherCategoryDetails(new String[] { "極端と追加", "Extremes & Additionals" }, valuesExtremeAndAditional);

        /** Set up the temporary Map */
        weatherDetailsFull.put("2", thunderstorm);
        weatherDetailsFull.put("3", drizzle);
        weatherDetailsFull.put("5", rain);
        weatherDetailsFull.put("6", snow);
        weatherDetailsFull.put("7", atmosphere);
        weatherDetailsFull.put("8", clouds);
        weatherDetailsFull.put("9", extras);

        /** Set fullDetails using an unmodifiable version of weatherDetailsFull */
        fullDetails = Collections.unmodifiableMap(weatherDetailsFull);

        /** Add the WeatherCategoryDetails objects to detailsList */
        detailsList.add(thunderstorm);
        detailsList.add(drizzle);
        detailsList.add(rain);
        detailsList.add(snow);
        detailsList.add(atmosphere);
        detailsList.add(clouds);
        detailsList.add(extras);

        /** End of static initializer */
    }
    /**
     * Toggle the boolean value of isJapanese in the WeatherCategoryDetails
     * objects contained in the fullDetails map
     */
    public static void toggleLanguage() {
        /** Do the toggle */
        for (WeatherCategoryDetails entry : fullDetails.values()) {
            // Flips each group rather than setting a value. The groups agree on language only
            // because all were built from the same preference, and calling this twice restores the
            // original state. The preference is not read again here.
            entry.toggleLanguage();
        }
    }
    /**
     * Returns the value of a certain item in the WeatherCategoryDetails objects
     * contained in fullDetails based on their keycodes, provided by another class
     * Takes into consideration if language is set to Japanese or English
     * @param keycode a String that indicates which item to reference, where the first character
     *                refers to the desired WeatherCategoryDetails object and the 2nd and 3rd
     *                characters refer to the listed itemId of the object
     * @return the String value of the referenced item itemId
     */
    public static String getChildUsingKeycode(String keycode) {
        // The keycode needs at least three characters, or substring throws
        // StringIndexOutOfBoundsException. An unknown group or item gives a null lookup and a
        // NullPointerException. For example, "511" selects group "5" and item "11", giving
        // "Freezing Rain" or "冷たい雨".
        return fullDetails.get(String.valueOf(keycode.charAt(0)))
                .getItemValueWithId(keycode.substring(1, 3));
    }
    /**
     * Returns the value of the Header Text that a certain item in the WeatherCategoryDetails
     * objects contained in fullDetails based on their keycodes, provided by another class
     * Takes into consideration if language is set to Japanese or English
     * @param keycode a String that indicates which WeatherCategoryDetails object to reference,
     *                where the first character refers to the desired WeatherCategoryDetails
     *                object and the 2nd and 3rd characters refer to the listed itemId of the
     *                object
     * @return the String value of the WeatherCategoryDetails object header text
     */
    public static String getHeaderUsingKeycode(String keycode) {
        // Only the first character is read, so "8" and "804" both give "Clouds" or "雲". An empty
        // keycode throws StringIndexOutOfBoundsException, and an unknown group throws
        // NullPointerException.
        return fullDetails.get(String.valueOf(keycode.charAt(0))).getHeader();
    }
    /**
     * Returns an array of int values indicating the translated position of certain values in
     * WeatherHelper's detailsList and the index of objects in the arrays used in those objects
     * @param keycode a String that indicates which WeatherCategoryDetails object to reference,
     *                where the first character refers to the desired WeatherCategoryDetails
     *                object and the 2nd and 3rd characters refer to the listed itemId of the
     *                object
     * @return an int array, where the 0th position will return the index of the
     *         WeatherCategoryDetails object of the given keycode and the 1st position tells
     *         the child item's index position in the internal arrays of said object
     */
    public static int[] getIndexEquivalentOfKeycode(String keycode) {
        /** Simplified references */
        String group = String.valueOf(keycode.charAt(0));
        // The keycode needs at least three characters; anything after the third is ignored.
        String child = String.valueOf(keycode.substring(1, 3));
        /** Let's use 2 int values to store both indexes */
        boolean groupFound = false;
        int groupIndex = 0;
        boolean childFound = false;
        int childIndex = 0;

        /** Search through the current state of the HashMap for the index of group first */
        List<String> keysList = new ArrayList<>(fullDetails.keySet());
        // String sorting is lexicographic. That matches numeric order only while every group key
        // stays one character long; a key such as "10" would sort before "2".
        Collections.sort(keysList);
        for (String aKey : keysList) {
            if (group.equals(aKey)) {
                groupFound = true;
                break;
            } else {
                // Counts the keys before the match. For "5", the sorted keys "2", "3", "5" give
                // index 2, which is rain's position in detailsList.
                groupIndex++;
            }
        }
        /** Search through the status of the arraylist index of child if group was found */
        if (groupFound) {
            // Walks the same HashMap whose values filled itemList, so this count matches
            // getItemValueAt positions as long as the map is not changed after construction.
            for (String aKey : fullDetails.get(group).getMap().keySet()) {
                if (child.equals(aKey)) {
                    childFound = true;
                    break;
                } else {
                    childIndex++;
                }
            }
        }

        /** Return invalid int index position if either one is not found */
        if (!(groupFound && childFound)) {
            // Callers must check for -1 before calling getChildAtPosition, where -1 throws
            // IndexOutOfBoundsException.
            return new int[] { -1, -1 };
        }

        /** Return the indexes found */
        return new int[] { groupIndex, childIndex };
    }
    /**
     * Returns the string value from this WeatherHelper's detailsList
     * using index positioning across the detailsList and objects,
     * instead of finding references using weather data
     * @param groupPosition the index of the WeatherCategoryDetails in detailsList
     * @param childPosition the index position of the sub-item in the source of the
     *                      WeatherCategoryDetails object
     * @return the String value of the item found
     */
    public static String getChildAtPosition(int groupPosition, int childPosition) {
        // Positions out of range, including -1, throw IndexOutOfBoundsException from
        // ArrayList.get.
        return detailsList.get(groupPosition).getItemValueAt(childPosition);
    }
    /**
     * Returns the number of child items for a certain WeatherCategoryDetails item
     * of this WeatherHelper's detailsList. Intended for use in a list adapter
     * @param groupPosition the index position of the WeatherCategoryDetails item to reference
     * @return the int count of the child items
     */
    public static int getChildCount(int groupPosition) {
        // Equals the size of the group's item map, e.g. 10 for thunderstorm at position 0.
        return detailsList.get(groupPosition).getItemCount();
    }
    /**
     * Returns a reference of a certain WeatherCategoryDetails item "group" based on the
     * index specified, intended for adapter use, where index is from a pre-set list of Strings
     * and position matters
     * @param groupPosition the position of the WeatherCategoryDetails object to be extracted
     * @return the WeatherCategoryDetails object itself
     */
    public static WeatherCategoryDetails getGroup(int groupPosition) {
        return detailsList.get(groupPosition);
    }
    /**
     * Returns the number of the groups found in detailsList
     * @return the number of items/objects in detailsList
     */
    public static int getGroupCount() {
        return detailsList.size();
    }

    /** An object that stores weather condition ids and their texts */
    public static class WeatherCategoryDetails {
        /** Instance variables */
        /** Array is used for the category header */
        private String[] categoryHeader;
        /** categoryItems is meant to house the ID list of the weather conditions */
        private Map<String, String[]> categoryItems;
        /** Used to print values of options selected from preferences */
        private boolean isJapanese;

        /** Two versions of the Strings representing each item are saved */
        private List<String[]> itemList = new ArrayList<>();

        /** Constructor */
        public WeatherCategoryDetails(String[] headers, Map<String, String[]> items) {
            /** Assign variables */
            categoryHeader = headers;
            categoryItems = items;
            // The language is read once, when the object is built; later preference changes take
            // effect only through toggleLanguage. A null language would throw NullPointerException
            // here.
            isJapanese = PreferenceValues.getLanguage().equals(PreferenceValues.TAG_LANGUAGE_JA);

            /** Populate list with text for children */
            for (String[] val : items.values()) {
                // The list follows the HashMap's iteration order, which matches the order of its
                // keySet. getIndexEquivalentOfKeycode relies on that pairing.
                itemList.add(val);
            }
        }
        /**
         * Returns the text contained in categoryHeader
         */
        public String getHeader() {
            /** Use isJapanese to determine what to print */
            return (isJapanese) ? categoryHeader[0] : categoryHeader[1];
        }

        /**
         * Returns the String value of this WeatherCategoryDetails object
         * based on the code passed in as the parameter
         * @param itemId the String value of the code to be referenced
         * @return the String value of the reference
        */
        public String getItemValueWithId(String itemId) {
            /** Use isJapanese to determine what to print */
            return (isJapanese) ? categoryItems.get(itemId)[0] : categoryItems.get(itemId)[1] ;
        }
        /**
         * Toggles the value of isJapanese from true to false or vice versa
        */
        public void toggleLanguage() {
            this.isJapanese = !isJapanese;
        }
        /**
         * Returns a reference of a certain WeatherCategoryDetails item value
         * based on the index specified, intended for adapter use, where index is from a pre-set list of Strings
         * and position matters
         * @param childPosition the position of the WeatherDetails object's sub-item to be extracted
         * @return the String value of the extracted item reference, thorough a check of the desired item's string values
         */
        public String getItemValueAt(int childPosition) {
            /** Use isJapanese to determine what to print */
            return (isJapanese) ? itemList.get(childPosition)[0] : itemList.get(childPosition)[1] ;
        }
        /**
         * Returns the number of child items in the WeatherCategoryDetails object
         * @return the number of elements in itemList
         */
        public int getItemCount() {
            return itemList.size();
        }
        /**
         * Returns reference to categoryItems
         */
        private Map<String, String[]> getMap() {
            // Returns the live map, not a copy. The outer class reads its key order, so the map
            // must stay unchanged.
            return categoryItems;
        }
    }
}
