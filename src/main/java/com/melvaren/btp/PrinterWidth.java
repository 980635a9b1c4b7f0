package com.melvaren.btp;

/**
 * Paper widths of the Bluetooth printer: 48 mm (384 dots), 72 mm (576 dots) and 104 mm (832 dots).
 */
public enum PrinterWidth {
    PRINT_WIDTH_48MM,
    PRINT_WIDTH_72MM,
    PRINT_WIDTH_104MM
}
