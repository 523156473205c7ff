// Stand-in for the ZBar scanner's ZBarScannerView: there is no camera here, so the view is plain
// and decoded barcodes arrive through deliver(Result). Like a scanner, it hands on one result per
// preview, only while the camera runs and only in the formats asked for.
package me.dm7.barcodescanner.zbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.List;

public class ZBarScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result result);
    }

    private ResultHandler resultHandler;
    private List<BarcodeFormat> formats;
    private boolean autoFocus, previewing;

    public ZBarScannerView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    /** null: every format. */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void startCamera() {
        previewing = true;
    }

    public void stopCamera() {
        previewing = false;
    }

    public void resumeCameraPreview(ResultHandler handler) {
        resultHandler = handler;
        previewing = true;
    }

    /** A barcode seen by the camera; returns whether it went to the handler. */
    public boolean deliver(Result result) {
        if (!previewing || resultHandler == null
                || (formats != null && !formats.contains(result.getBarcodeFormat()))) {
            return false;
        }
        previewing = false;
        resultHandler.handleResult(result);
        return true;
    }
}
