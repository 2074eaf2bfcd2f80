/*
 * Holds the engine's shared compile-time constants: negative byte result codes, string and int
 * forms of UI attribute values, the separator and placeholder tokens of UI definitions, language
 * indexes and tag names, and fixed English, Spanish and Portuguese messages. Many values come in
 * pairs, a String and an _INT twin with the same number, so a caller can compare either the raw
 * attribute text or its parsed integer. Java inlines static final primitives and string literals
 * into every class that reads them, so a changed value only takes effect where those classes are
 * recompiled.
 */
package com.velrovel.zamae;

/**
 * A holder of constants in use by the engine, literally static declarations of idioms, comparison structures, and general constants
 * which are used.
 * 
 */
public final class Constants {
	/**
	 * Error codes are all negative and are not in order: -1, -3, -2, -6, -9. Keep any new error
	 * code below zero so that it stays under the threshold below.
	 */
	public static final byte ZA_GENERIC_ERROR = -1;
	public static final byte ZA_UI_CAN_NOT_DRAW_FURTHER = -3;
	public static final byte ZA_ERR_USER_CANCEL = -2;
	public static final byte ZA_ERR_ELEMENTID_UNKNOWN = -6;
	public static final byte ZA_ERR_DEFNOTLOADED = -9;
	/**
	 * Every error code is below this value; ZA_GENERIC_ACK has the same value 0, so an
	 * acknowledgement is exactly the threshold and not below it.
	 */
	public static final byte ZA_ERRORS_ARE_LESS_THAN_THIS = 0;
	public static final byte ZA_GENERIC_ACK = 0;

	/**
	 * A two-character string, not a number, so it compares as text.
	 */
	public static final String K_ZA_UI_ELEMENT_PREFIX = "90";
	/**
	 * Position 0 of an element's attribute list holds its type; K_ZA_UI_ATTR_ANY_UID_IDX below
	 * takes position 1.
	 */
	public static final int K_ZA_UI_ATTR_ANY_ITEM_TYPE_IDX = 0;
	// Index of the unique identifier in an element's attributes.
	public static final int K_ZA_UI_ATTR_ANY_UID_IDX = 1;

	/**
	 * The text and int forms of "undefined" are the same value, -1, so a parsed "-1" equals
	 * K_ZA_UI_ATTR_UNDEFINED_INT.
	 */
	public static final String K_ZA_UI_ATTR_UNDEFINED = "-1";
	public static final int K_ZA_UI_ATTR_UNDEFINED_INT = -1;

	/**
	 * Yes and no use "1" and "0" as text, with int twins 1 and 0.
	 */
	public static final String K_ZA_UI_ATTR_YES = "1";
	public static final String K_ZA_UI_ATTR_NO = "0";
	public static final int K_ZA_UI_ATTR_YES_INT = 1;
	public static final int K_ZA_UI_ATTR_NO_INT = 0;
	/**
	 * The separator token used to differentiate attributes in the UI definitions
	 */
	public static final String K_ZA_UI_ATTR_ATTRIBUTE_SEPARATOR = "&.";
	/**
	 * Holds the same token "&." as K_ZA_UI_ATTR_ATTRIBUTE_SEPARATOR, so the two are
	 * interchangeable.
	 */
	public static final String K_ZA_UI_ATTR_ANY_SEPARATOR = "&.";

	// What separates items from the array in an attribute definition.
	public static final String K_ZA_UI_ATTR_INNER_SEPARATOR = "|";
	/**
	 * "&|" contains "|", so a search for K_ZA_UI_ATTR_INNER_SEPARATOR also matches inside this
	 * two-character token.
	 */
	public static final String K_ZA_UI_ATTR_INNER_SEPARATOR2 = "&|";
	// What separates lines in a wrapper element. This tag should be used in an attribute definition.
	public static final String K_ZA_UI_ATTR_WRAPPER_CARRIAGE_MARKER = "&nl&";

	// Other constants
	public static final int K_ZA_UI_ATTR_DEF_APPEARANCE = 1;
	/**
	 * The default definition kind has the same value, 1, as the appearance kind; behavior is 2.
	 */
	public static final int K_ZA_UI_ATTR_DEF_DFLT = 1;
	public static final int K_ZA_UI_ATTR_DEF_BEHAVIOR = 2;

	/**
	 * Focusable and editable flags reuse the "1"/"0" scheme of the yes/no values above.
	 */
	public static final String K_ZA_UI_ATTR_ANY_FOCUSABLE_OBJECT = "1";
	public static final String K_ZA_UI_ATTR_ANY_NON_FOCUSABLE_OBJECT = "0";
	public static final int K_ZA_UI_ATTR_ANY_FOCUSABLE_OBJECT_INT = 1;
	public static final int K_ZA_UI_ATTR_ANY_NON_FOCUSABLE_OBJECT_INT = 0;

	// What identifies an object that is workable in the UI
	public static final String K_ZA_UI_ATTR_ANY_EDITABLE_OBJECT = "1";
	/**
	 * Same text values as the focusable pair, so an editable and a focusable flag cannot be told
	 * apart by value alone.
	 */
	public static final String K_ZA_UI_ATTR_ANY_NON_EDITABLE_OBJECT = "0";
	public static final int K_ZA_UI_ATTR_ANY_EDITABLE_OBJECT_INT = 1;
	public static final int K_ZA_UI_ATTR_ANY_NON_EDITABLE_OBJECT_INT = 0;

	// Static time and date keywords
	public static final String K_ZA_UI_ATTR_STRING_TIME = "@@time@@";
	/**
	 * Each keyword is wrapped in "@@" on both sides, and none is a substring of another, so each
	 * can be found on its own.
	 */
	public static final String K_ZA_UI_ATTR_STRING_DATE = "@@date@@";
	public static final String K_ZA_UI_ATTR_STRING_TIMESTAMP = "@@timestamp@@";

	// Language added strings
	public static final byte ZA_LANGUAGE_ENGLISH_IDX = 0;
	/**
	 * Indexes count up from English: 0 + 1 gives Spanish 1, then 1 + 1 gives Portuguese 2. The sum
	 * is an int, but as a constant that fits in a byte it can be assigned without a cast.
	 */
	public static final byte ZA_LANGUAGE_SPANISH_IDX = ZA_LANGUAGE_ENGLISH_IDX + 1;
	public static final byte ZA_LANGUAGE_PORTUGUESE_IDX = ZA_LANGUAGE_SPANISH_IDX + 1;
	/**
	 * The name of the tags in the XML definitions to identify a particular language.
	 */
	public static final String ZA_LANGUAGE_ENGLISH = "english";
	/**
	 * Lowercase tag names, one for each index above, in the same order.
	 */
	public static final String ZA_LANGUAGE_SPANISH = "spanish";
	public static final String ZA_LANGUAGE_PORTUGUESE = "portuguese";

	// Language string definitions
	public static final String K_ZA_UI_LANG_CONNECTING_ENG = "Connecting...";
	/**
	 * Each _ENG message has _SPA and _POR twins with the same name stem, defined in the same order
	 * further down.
	 */
	public static final String K_ZA_UI_LANG_INITIALIZING_ENG = "Initializing...";
	public static final String K_ZA_UI_LANG_DISCONNECTED_ENG = "Disconnected!";

	public static final String K_ZA_UI_LANG_COMPRESSING_ENG = "Compressing...";
	public static final String K_ZA_UI_LANG_DECOMPRESSING_ENG = "Inflating...";
	public static final String K_ZA_UI_LANG_ENCRYPTING_ENG = "Encrypting...";
	public static final String K_ZA_UI_LANG_DECRYPTING_ENG = "Decrypting...";
	public static final String K_ZA_UI_LANG_LOADING_ENG = "Loading...";

	public static final String K_ZA_UI_LANG_EXCEPTION_ENG = "Exception";
	/**
	 * Ends with ", " so that joining it with K_ZA_UI_LANG_9TOEXIT_ENG gives "Press any key to
	 * continue, 9 to exit."
	 */
	public static final String K_ZA_UI_LANG_PRESSFIRE_ENG = "Press any key to continue, ";
	public static final String K_ZA_UI_LANG_9TOEXIT_ENG = "9 to exit.";
	public static final String K_ZA_UI_LANG_COMMERROR_ENG = "Communication error: ";

	public static final String K_ZA_UI_LANG_ELEMCORRUPT_ENG = "Element corrupt";
	public static final String K_ZA_UI_LANG_NOTENOUGHSPACE_ENG = "Not enough space";
	public static final String K_ZA_UI_LANG_EMPTYELEMENT_ENG = "Empty element";
	public static final String K_ZA_UI_LANG_ELEMUNKNOWN_ENG = "Element unknown";

	public static final String K_ZA_UI_LANG_ERRIMAGE_ENG = "Error in image load";
	public static final String K_ZA_UI_LANG_ELEMNOTFOUND_ENG = "Element not found";
	public static final String K_ZA_UI_LANG_ERROR_ENG = "Error";
	public static final String K_ZA_UI_LANG_FINISHED_ENG = "Finished";

	public static final String K_ZA_UI_LANG_CLICK_SEE_MORE_ENG = "Click to read more";
	public static final String K_ZA_UI_LANG_READINGGPS_ENG = "Reading GPS...";
	public static final String K_ZA_UI_LANG_DOWNLOADING_ENG = "Downloading...";
	public static final String K_ZA_UI_LANG_TOUCHANY_ENG = "Touch anywhere to continue, ";

	/**
	 * Lowercase and without a leading space, so it reads as the second half after a message that
	 * ends with ", ", such as K_ZA_UI_LANG_TOUCHANY_ENG.
	 */
	public static final String K_ZA_UI_LANG_REDTOEXIT_ENG = "red key to exit.";

	public static final String K_ZA_UI_LANG_CONNECTING_SPA = "Conectando...";
	public static final String K_ZA_UI_LANG_INITIALIZING_SPA = "Inicializando...";
	public static final String K_ZA_UI_LANG_DISCONNECTED_SPA = "Desconectado!";

	public static final String K_ZA_UI_LANG_COMPRESSING_SPA = "Comprimiendo...";
	public static final String K_ZA_UI_LANG_DECOMPRESSING_SPA = "Descomprimiendo...";
	public static final String K_ZA_UI_LANG_ENCRYPTING_SPA = "Encriptando...";
	public static final String K_ZA_UI_LANG_DECRYPTING_SPA = "Desencriptando...";
	public static final String K_ZA_UI_LANG_LOADING_SPA = "Cargando...";

	public static final String K_ZA_UI_LANG_EXCEPTION_SPA = "Excepcion";
	/**
	 * The Spanish text names key 5, while the English twin says any key.
	 */
	public static final String K_ZA_UI_LANG_PRESSFIRE_SPA = "Presione 5 para continuar, ";
	public static final String K_ZA_UI_LANG_9TOEXIT_SPA = "9 para salir.";
	public static final String K_ZA_UI_LANG_COMMERROR_SPA = "Error de comunicacion: ";

	public static final String K_ZA_UI_LANG_ELEMCORRUPT_SPA = "Elemento corrupto";
	public static final String K_ZA_UI_LANG_NOTENOUGHSPACE_SPA = "No hay suficiente espacio";
	public static final String K_ZA_UI_LANG_EMPTYELEMENT_SPA = "Elemento vacio";
	public static final String K_ZA_UI_LANG_ELEMUNKNOWN_SPA = "Elemento desconocido";

	public static final String K_ZA_UI_LANG_ERRIMAGE_SPA = "Error en imagen";
	public static final String K_ZA_UI_LANG_ELEMNOTFOUND_SPA = "No se encuentra elemento";
	public static final String K_ZA_UI_LANG_ERROR_SPA = "Error";
	public static final String K_ZA_UI_LANG_FINISHED_SPA = "Fin";

	public static final String K_ZA_UI_LANG_CLICK_SEE_MORE_SPA = "Click para ver mas";
	public static final String K_ZA_UI_LANG_READINGGPS_SPA = "Leyendo GPS...";
	public static final String K_ZA_UI_LANG_DOWNLOADING_SPA = "Descargando...";
	public static final String K_ZA_UI_LANG_TOUCHANY_SPA = "Toque la pantalla para continuar, ";

	/**
	 * Begins with "o", so after "Toque la pantalla para continuar, " it reads as a single
	 * sentence.
	 */
	public static final String K_ZA_UI_LANG_REDTOEXIT_SPA = "o la tecla roja para salir.";

	public static final String K_ZA_UI_LANG_CONNECTING_POR = "Conectando...";
	public static final String K_ZA_UI_LANG_INITIALIZING_POR = "Inicializando...";
	public static final String K_ZA_UI_LANG_DISCONNECTED_POR = "Desconectado!";

	public static final String K_ZA_UI_LANG_COMPRESSING_POR = "Comprimindo...";
	public static final String K_ZA_UI_LANG_DECOMPRESSING_POR = "Descomprimindo...";
	public static final String K_ZA_UI_LANG_ENCRYPTING_POR = "Encriptando...";
	public static final String K_ZA_UI_LANG_DECRYPTING_POR = "Desencriptando...";
	public static final String K_ZA_UI_LANG_LOADING_POR = "Carregando...";

	public static final String K_ZA_UI_LANG_EXCEPTION_POR = "Exce\u00E7\u00E3o";
	public static final String K_ZA_UI_LANG_PRESSFIRE_POR = "Pressione 5 para continuar, ";
	public static final String K_ZA_UI_LANG_9TOEXIT_POR = "9 para sair.";
	public static final String K_ZA_UI_LANG_COMMERROR_POR = "Erro de comunica\u00E7\u00E3o: ";

	public static final String K_ZA_UI_LANG_ELEMCORRUPT_POR = "Elemento corrompido";
	public static final String K_ZA_UI_LANG_NOTENOUGHSPACE_POR = "N\u00E3o h\u00E1 espa\u00E7o suficiente";
	public static final String K_ZA_UI_LANG_EMPTYELEMENT_POR = "Elemento vazio";
	public static final String K_ZA_UI_LANG_ELEMUNKNOWN_POR = "Elemento desconhecido";

	public static final String K_ZA_UI_LANG_ERRIMAGE_POR = "Erro na imagem";
	public static final String K_ZA_UI_LANG_ELEMNOTFOUND_POR = "O elemento n\u00E3o aparece";
	public static final String K_ZA_UI_LANG_ERROR_POR = "Erro";
	public static final String K_ZA_UI_LANG_FINISHED_POR = "Fim";

	public static final String K_ZA_UI_LANG_CLICK_SEE_MORE_POR = "Clique para ver mais";
	public static final String K_ZA_UI_LANG_READINGGPS_POR = "Leitura do GPS...";
	public static final String K_ZA_UI_LANG_DOWNLOADING_POR = "Descarregando...";
	public static final String K_ZA_UI_LANG_TOUCHANY_POR = "Toque em qualquer lugar para continuar, ";

	/**
	 * Like its English and Spanish twins, this is a second half to follow a message ending in ",
	 * ".
	 */
	public static final String K_ZA_UI_LANG_REDTOEXIT_POR = "pressione a tecla vermelha para sair.";

	/**
	 * Only two connection stages have values here: loading is 2 and initializing is 7.
	 */
	public static final int K_ZA_UI_ATTR_CONNECTION_STAGE_LOADING_INT = 2;
	public static final int K_ZA_UI_ATTR_CONNECTION_STAGE_INITIALIZING_INT = 7;

	// Constants defining the alignment in the device screen of different components' parts.
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_LEFT = "3";
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_RIGHT = "4";
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_HCENTERED = "6";
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_VCENTERED = "7";
	/**
	 * The alignment texts are one-digit numbers, and each matches the int twin of the same name
	 * below.
	 */
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_ABSOLUTE = "8"; // Normally the top-left corner.
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_NULL = "0";
	/**
	 * The default alignment is the empty string, but its int twin is 0, the same as
	 * K_ZA_UI_ATTR_ANY_ALIGNMENT_NULL_INT, so the two cases are only distinct in text form.
	 */
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_DEFAULT = "";
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_TOP = "1";
	public static final String K_ZA_UI_ATTR_ANY_ALIGNMENT_BOTTOM = "2";

	// Constants identifying how to specify the creation size of elements that remain dynamically generated depending on available screen.
	public static final String K_ZA_UI_ATTR_SCRHEIGHT_DEF = "-2";
	/**
	 * The negative values -2 and -3 mark a size taken from the screen height or width. They stay
	 * clear of the undefined value -1.
	 */
	public static final String K_ZA_UI_ATTR_SCRWIDTH_DEF = "-3";

	// Constants converted to integer values for obvious performance reasons.
	public static final int K_ZA_UI_ATTR_SCRHEIGHT_DEF_INT = -2;
	/**
	 * Same numbers as the string forms above: "-3" parses to -3.
	 */
	public static final int K_ZA_UI_ATTR_SCRWIDTH_DEF_INT = -3;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_LEFT_INT = 3;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_RIGHT_INT = 4;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_HCENTERED_INT = 6;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_VCENTERED_INT = 7;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_ABSOLUTE_INT = 8;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_NULL_INT = 0;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_DEFAULT_INT = 0;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_TOP_INT = 1;
	public static final int K_ZA_UI_ATTR_ANY_ALIGNMENT_BOTTOM_INT = 2;

	// Util properties of UI elements.
	public static final int K_ZA_UI_ATTR_BUTTON_TEXTLENGTHDEFAULT_INT = 8;

	/**
	 * Private, so no instance can be made; the class only serves its static fields.
	 */
	private Constants() {
		// Does nothing.
	}
}
