package com.dorvivia.pdf;

import com.lowagie.text.pdf.PdfPageEventHelper;

/**
 * Page event base of the PDF writers; they override the events they handle.
 */
public class PdfPageEventWrapper extends PdfPageEventHelper {
}
