public final class LocaleResolver {
	/**
	 * The trailing LOCALE_AUTO is excluded from the search by supportedCount().
	 */
	public static short[] supported = { LocaleResolver.LOCALE_DEU, LocaleResolver.LOCALE_ENG, LocaleResolver.LOCALE_ESP, LocaleResolver.LOCALE_FRA, LocaleResolver.LOCALE_ITA, LocaleResolver.LOCALE_AUTO };
	public static short current = LocaleResolver.LOCALE_NONE;

	/**
	 * Assumes that input is a byte sequence de, de-DE, DE-DE, deu-DEU, en, en-US,
	 * eng-ENG, fr-FR-foo2 etc.
	 */
	private static short parseLocale(ByteString locale) {
		// Input shorter than 2 bytes gives AUTO, which getLocale resolves through the system
		// locale.
		if (locale.size() < 2) return LOCALE_AUTO;
		locale.toUpper();

		// remove the first separator character of each kind
		final byte[] delims = {(byte) ' ', '_', '-',};
		for (int i = 0; i < delims.length; i++) {
			int p = locale.indexOf(delims[i]);
			if (p != -1) locale.shiftLeft(p, 1);
		}

		if (locale.contentEquals(ByteStrings.stringToBytes("menu"))) return LOCALE_MENU;

		// check for language and country
		if (locale.contentEquals(ByteStrings.stringToBytes("deat"))) return LOCALE_DEAT;
		if (locale.contentEquals(ByteStrings.stringToBytes("dede"))) return LOCALE_DEDE;
		if (locale.contentEquals(ByteStrings.stringToBytes("enau"))) return LOCALE_ENAU;
		if (locale.contentEquals(ByteStrings.stringToBytes("enca"))) return LOCALE_ENCA;
		if (locale.contentEquals(ByteStrings.stringToBytes("engb"))) return LOCALE_ENGB;
		if (locale.contentEquals(ByteStrings.stringToBytes("enus"))) return LOCALE_ENUS;
		if (locale.contentEquals(ByteStrings.stringToBytes("esco"))) return LOCALE_ESCO;
		if (locale.contentEquals(ByteStrings.stringToBytes("eses"))) return LOCALE_ESES;

		// check for just the language, only consider the first two characters
		locale.append(locale.substring(0, 2));
		if (locale.contentEquals(ByteStrings.stringToBytes("de"))) return LOCALE_DEU;
		if (locale.contentEquals(ByteStrings.stringToBytes("en"))) return LOCALE_ENG;
		if (locale.contentEquals(ByteStrings.stringToBytes("es"))) return LOCALE_ESP;
		if (locale.contentEquals(ByteStrings.stringToBytes("fr"))) return LOCALE_FRA;
		if (locale.contentEquals(ByteStrings.stringToBytes("it"))) return LOCALE_ITA;
		// else use default locale
		return LOCALE_AUTO;
	}

	/**
	 * Takes the selected locale and resolves it to a supported locale: an exact
	 * match, else the last one with the same language.
	 *
	 * @param locale
	 * @return
	 */
	private static short findSupported(short locale) {
		short ret = LOCALE_AUTO;
		// The low 12 bits hold the language. For example, DEAT 0x1009 & 0x0fff is 0x009, the same
		// as DEU, so an unmatched DEAT resolves to DEU.
		final short mask = 0x0fff;
		for (int i = 0; i < supportedCount(); i++) {
			// An exact match returns at once; otherwise the last entry with the same language is
			// kept, and AUTO is returned if none matches.
			if (locale == supported[i]) return supported[i];
			if ((locale & mask) == (supported[i] & mask)) ret = supported[i];
		}
		return ret;
	}

	/**
	 * Main entry to choose the locale.
	 *
	 * 1. Parses the property "Force-Locale"; "menu" is returned as is.
	 * 2. If it names no locale, the MIDP locale is used.
	 * 3. An "auto-" prefixed value is parsed if still nothing is found.
	 * 4. Else the menu locale is used.
	 *
	 * The result is cached.
	 *
	 * @return
	 */
	public static short getLocale() {
		// NONE means not yet resolved. After the first call the static result is returned
		// unchanged.
		if (current != LOCALE_NONE) return current;

		final ByteString val = GameApp.getAppProperty2(ByteStrings.stringToBytes("Force-Locale"));
		final ByteString localeStr = new ByteString(val);

		current = parseLocale(new ByteString(localeStr)); // a copy: parseLocale changes its argument

		// MENU is returned here because findSupported would turn it into AUTO, as it is not in the
		// supported list.
		if (current == LOCALE_MENU) return current;
		if (current == LOCALE_AUTO) current = getSystemLocale();

		// if none of the static configurations match, use the one of lower granularity
		current = findSupported(current);

		// if still auto is set, parse what follows an "auto-" prefix
		if (current == LOCALE_AUTO && localeStr.substring(0, 5).contentEquals(ByteStrings.stringToBytes("auto-"))) {
			current = parseLocale(localeStr.substring(5, -1));
			current = findSupported(current);
		}

		// unknown locale - use menu
		if (current == LOCALE_AUTO) current = LOCALE_MENU;

		return current;
	}

	/**
	 * Gets the currently configured MIDP locale.
	 * The property is in MIDP
	 * <code>microedition.locale = "xx-YY"</code>
	 * Where xx is the two letter language code(lower case)
	 * and YY is the two-letter country code (upper case)
	 *
	 * @return
	 */
	private static short getSystemLocale() {
		// "NULL" is a fallback that parses to AUTO, since "NU" matches no language.
		String loc = "NULL";
		// get the MIDP locale
		try {
			loc = System.getProperty("microedition.locale");
		} catch (Exception e) {}
		loc = loc == null ? "NULL" : loc;

		return parseLocale(ByteStrings.stringToBytes(loc));
	}

	// the trailing auto entry is not searched
	private static short supportedCount() {
		// 5 covers the five languages and skips AUTO at index 5.
		return 5;
	}

	// locale IDs: the low 12 bits hold the language, the upper bits the country variant
	private final static short LOCALE_AUTO = 0x0001;
	/**
	 * Used only as the "not yet cached" marker for current.
	 */
	private final static short LOCALE_NONE = 0x0000;
	private final static short LOCALE_DEU = 0x9;
	private final static short LOCALE_DEDE = 0x2009;
	private final static short LOCALE_DEAT = 0x1009;
	private final static short LOCALE_ENG = 0xb;
	private final static short LOCALE_ENUS = 0x400b;
	private final static short LOCALE_ENAU = 0x100b;
	private final static short LOCALE_ENCA = 0x200b;
	private final static short LOCALE_ENGB = 0x300b;
	private final static short LOCALE_FRA = 0xe;
	private final static short LOCALE_ESCO = 0x100c;
	private final static short LOCALE_ESP = 0xc;
	private final static short LOCALE_ESES = 0x200c;
	private final static short LOCALE_ITA = 0x13;

	/**
	 * Not in the supported list, so findSupported never returns it.
	 */
	private final static short LOCALE_MENU = 0x0002;
}
