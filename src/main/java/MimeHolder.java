/**
 * Reads an audio entry from a DataReader: an int code mapped to a MIME type, then the media
 * itself, which AudioPlayer.setMedia reads from the same reader. Each read replaces the old
 * AudioPlayer with a fresh one.
 */
public final class MimeHolder {

    public AudioPlayer info = new AudioPlayer();

    public static MimeHolder cast(Object obj) {
        return (MimeHolder) obj;
    }

    public final void readFrom(DataReader d) {
        int code = d.readInt();
        String mimeType = mimeFor(code);
        info = new AudioPlayer();
        info.mimeType = mimeType;
        info.setMedia(d);
    }

    /**
     * Codes 2, 9, 11, 12 and any code outside 0 to 12 give "Undefined"; code 8, for example, gives
     * "audio/mpeg".
     */
    private static String mimeFor(int i) {
        switch (i) {
            case 0:
                return "audio/x-wav";
            case 1:
                return "audio/midi";
            case 2:
                return "Undefined";
            case 3:
                return "audio/vnd.qcelp";
            case 4:
                return "audio/aac";
            case 5:
                return "audio/x-tone-seq";
            case 6:
                return "application/x-smaf";
            case 7:
                return "text/x-imelody";
            case 8:
                return "audio/mpeg";
            case 9:
                return "Undefined";
            case 10:
                return "audio/amr";
            case 11:
                return "Undefined";
            case 12:
                return "Undefined";
            default:
                return "Undefined";
        }
    }

}
