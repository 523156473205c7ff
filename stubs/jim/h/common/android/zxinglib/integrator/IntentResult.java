// Stand-in for the zxinglib integrator's IntentResult: the text and format a scan returned.
package jim.h.common.android.zxinglib.integrator;

public final class IntentResult {

    private final String contents;
    private final String formatName;

    IntentResult(String contents, String formatName) {
        this.contents = contents;
        this.formatName = formatName;
    }

    public String getContents() {
        return contents;
    }

    public String getFormatName() {
        return formatName;
    }
}
