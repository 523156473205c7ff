// Stand-in for the ZBar scanner's BarcodeFormat: a kind of barcode the scanner can decode.
package me.dm7.barcodescanner.zbar;

public final class BarcodeFormat {

    public static final BarcodeFormat EAN13 = new BarcodeFormat("EAN13");
    public static final BarcodeFormat QRCODE = new BarcodeFormat("QRCODE");
    public static final BarcodeFormat CODE128 = new BarcodeFormat("CODE128");

    private final String name;

    private BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
