/* Stand-in of the host platform (kd.bos): plain, in-memory replacement of the platform class, with only the members the project calls. */
package kd.bos.dataentity.resource;

/** Multilingual texts: the stand-in has one language, so the default text is returned (formatted with args when given). */
public final class ResManager {

    private ResManager() {
    }

    /**
     * resId and project are ignored here, while the platform uses them to look up the text in the
     * current language.
     */
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null || args.length == 0) {
            return text;
        }
        return String.format(text, args);
    }
}
