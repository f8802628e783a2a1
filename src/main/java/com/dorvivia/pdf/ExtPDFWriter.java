/*
 * Builds a PDF in the app's private file storage with iText. The constructor opens the document,
 * picks a font from the device language and a logo bitmap from a stored preference, and registers
 * the object as its own page-event listener. Callers then append text, rules, images and tables
 * through the public methods, each of which wraps its content in iText elements added to the one
 * shared Document, and must call close() last to finish the file. Checked library exceptions are
 * caught and printed rather than thrown.
 */
package com.dorvivia.pdf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import de.daldazo.servicenative.R;

import harmony.java.awt.Color;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Wrapper class for {@link Document} class. Containing convenience methods to
 * easily create a pdf document
 */
public class ExtPDFWriter extends PdfPageEventWrapper {

	/**
	 * Layout values below are in PDF points and are passed straight to spacing, indentation and
	 * scaling calls.
	 */
	public static final int DEFAULT_TEXTSIZE = 12;
	public static final int DEFAULT_BITMAP_OFFSET = 5;
	public static final int DEFAULT_SPACING = 10;
	public static final int TABLE_SPACING = 20;
	public static final int MARGIN_TOP = 36;
	public static final int LOGO_SIZE_VW = 50;
	public static final int LOGO_SIZE_VWN = 84;

	/**
	 * Language codes compared with Locale.getLanguage() to choose the font, and for "ar" also the
	 * right-to-left text handling in addText.
	 */
	public static final String LOCAL_ZH = "zh";
	public static final String LOCAL_JA = "ja";
	public static final String LOCAL_KO = "ko";
	public static final String LOCAL_AR = "ar";

	private BaseFont mBaseFont;

	private Document mDocument;
	private Bitmap mLogo;
	/**
	 * Device language captured once in the constructor; later locale changes do not affect this
	 * writer.
	 */
	private String mLocal;
	/**
	 * Page size truncated to whole points, used to place the logo and to center images; for
	 * PageSize.A4 this is 595 by 842.
	 */
	private final int mPageWidth;
	private final int mPageHeight;

	/**
	 * Edge length in points the logo is scaled to fit, set together with mLogo from the same
	 * preference branch.
	 */
	private int mLogoSize;

	public ExtPDFWriter(final Context context, final String docname) {
        this(context, PageSize.A4, docname);
    }

	public ExtPDFWriter(final Context context, final int width,
			final int height, final String docname) {
        this(context, new Rectangle(width, height), docname);
	}

	/**
	 * The document is already open when this returns, so add methods can be called at once, and
	 * close() must be called to complete the file.
	 */
	public ExtPDFWriter(final Context context, final Rectangle pageSize,
			final String docname) {
		try {

			mDocument = new Document(pageSize);

			// top margin, needed for logo overwrite in onStartPage()
			mDocument.setMargins(0, 0, MARGIN_TOP, 0);

			// MODE_PRIVATE writes into the app's own files directory and replaces any existing
			// file with the same name.
			FileOutputStream ostream = context.openFileOutput(
					docname, Context.MODE_PRIVATE);
			final PdfWriter pdfWriter = PdfWriter.getInstance(mDocument,
					ostream);

			mDocument.addCreator("Volkswagen Service App");
			mDocument.open();

			mLocal = Locale.getDefault().getLanguage();

			// The three CJK languages use built-in CID fonts with matching Unicode CMaps, while
			// Arabic and every other language load a TrueType font from raw resources and encode
			// it with Identity-H.
			if (LOCAL_ZH.equals(mLocal)) {

				mBaseFont = BaseFont.createFont("STSong-Light", "UniGB-UCS2-H",
						BaseFont.EMBEDDED);

			} else if (LOCAL_JA.equals(mLocal)) {

				mBaseFont = BaseFont.createFont("HeiseiMin-W3", "UniJIS-UCS2-H",
						BaseFont.EMBEDDED);

			} else if (LOCAL_KO.equals(mLocal)) {

				mBaseFont = BaseFont.createFont("HYGoThic-Medium", "UniKS-UCS2-H",
						BaseFont.EMBEDDED);

			} else if (LOCAL_AR.equals(mLocal)) {
				// The whole font resource is read into a byte array so createFont can build the
				// font from memory instead of a file path.
				InputStream is = context.getResources().openRawResource(
						R.raw.droidnaskh);
				int size = is.available();

				byte[] buffer = new byte[size];
				is.read(buffer);

				mBaseFont = BaseFont.createFont("droidnaskh.ttf",
						BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, buffer,
						null);

				is.close();
			} else {
				InputStream is = context.getResources().openRawResource(
						R.raw.freesans);
				int size = is.available();

				byte[] buffer = new byte[size];
				is.read(buffer);

				mBaseFont = BaseFont.createFont("freeserif.ttf",
						BaseFont.IDENTITY_H, BaseFont.EMBEDDED, false, buffer,
						null);
				is.close();
			}

			SharedPreferences prefs = context.getSharedPreferences("SHARED_PREFERENCE_FILE",
					Context.MODE_PRIVATE);

			// Any stored value other than "C" (case-insensitive), including the default "V" when
			// nothing is stored, selects the second logo and LOGO_SIZE_VW.
			String brand = prefs.getString("SP_KEY_ACTIVE_CAR_BRAND", "V");

			if ("C".equalsIgnoreCase(brand)) {
				mLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.vwn_logo_pdf);
				mLogoSize = LOGO_SIZE_VWN;
			}else{
				mLogo = BitmapFactory.decodeResource(context.getResources(), R.drawable.vw_logo_pdf);
				mLogoSize = LOGO_SIZE_VW;
			}

			// Registered after open(), so the page already open at this point is covered by the
			// explicit startNewPage() call below rather than by onStartPage.
			pdfWriter.setPageEvent(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		}

		mPageWidth = (int) pageSize.getWidth();
		mPageHeight = (int) pageSize.getHeight();

		// Draws the logo on the page opened above.
		startNewPage();
	}

	@Override
	public void onStartPage(PdfWriter writer, Document document) {
		// The check keeps the logo from being added while the document is not open.
		if (mDocument.isOpen()) {
			startNewPage();
		}
	}

	private void startNewPage() {

		// add the logo
		if (mLogo != null) {
			// The logo is added as an indented paragraph at the current writing position. Its left
			// indent on A4 is 595 - (50/2 + 100) = 470 for size 50, or 595 - (84/2 + 100) = 453
			// for size 84.
			addImage(mPageWidth - (mLogoSize / 2 + 100), 0, mLogoSize, mLogoSize,
					mLogo);
		}
	}

	public void newPage() {
		mDocument.newPage();
	}

	public void addLine(final int margin) {
		try {

			// An empty paragraph carries the spacing above the rule, because the LineSeparator
			// itself takes no spacing value.
			final Paragraph p3 = new Paragraph();
			p3.setSpacingBefore(margin);
			mDocument.add(p3);
			final LineSeparator line = new LineSeparator();
			mDocument.add(line);

		} catch (DocumentException e) {

			e.printStackTrace();

		}
	}

	public void addText(final int margin, final String text) {
		addText(margin, 0, DEFAULT_TEXTSIZE, text);
	}

	public void addText(final int marginLeft, final int marginTop,
			final String text) {
		addText(marginLeft, marginTop, DEFAULT_TEXTSIZE, text);
	}

	public void addText(final int marginLeft, final int marginTop,
			final int fontsize, final String text) {
		addText(marginLeft, marginTop, fontsize, Font.NORMAL, text);
	}

	public void addText(final int marginLeft, final int marginTop,
			final int fontsize, final int fontstyle, final String text) {
		addText(marginLeft, marginTop, fontsize, fontstyle, Color.BLACK, text);
	}

	public void addText(final int marginLeft, final int marginTop,
			final int fontsize, final int fontstyle, final Color fontcolor,
			final String text) {
		// Each call builds a new Font from the shared base font, so size, style and color apply
		// only to this paragraph.
		final Font font = new Font(mBaseFont, fontsize, fontstyle, fontcolor);

		Paragraph paragraph;

		try {
			String tempText = text;
			// For Arabic, only the first colon is used. "Label:Value" becomes "Value :Label", and
			// text without a colon is left unchanged.
			if (LOCAL_AR.equals(mLocal)) {

				// RTL Hack - swap first part of string
				int iPosition = tempText.indexOf(":");

				if (iPosition > -1) {
					String sFirst = tempText.substring(iPosition + 1);
					String sSecond = tempText.substring(0, iPosition);
					tempText = sFirst + " :" + sSecond;
				}
			}

			paragraph = new Paragraph(tempText, font);

			paragraph.setIndentationLeft(marginLeft);

			// Right alignment with a matching right indent mirrors the left margin for
			// right-to-left text.
			if (LOCAL_AR.equals(mLocal)) {
				paragraph.setIndentationRight(marginLeft);
				paragraph.setAlignment(Paragraph.ALIGN_RIGHT);
			}
			paragraph.setSpacingBefore(marginTop);
			mDocument.add(paragraph);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public void addImage(final int marginLeft, final Bitmap bitmap) {
		addImage(marginLeft, 0, bitmap);
	}

	public void addImage(final int marginLeft, final int marginTop,
			final int width, final int height, final Bitmap bitmap) {

		// imageFromBitmap returns null for a bitmap it cannot encode, including a null bitmap, and
		// in that case nothing is added.
		final Image img = imageFromBitmap(bitmap);
		if (img != null) {
			img.scaleToFit(width, height);
			addImage(marginLeft, marginTop, img);
		}
	}

	public void addImage(final int marginLeft, final int marginTop,
			final Bitmap bitmap) {
		final Image img = imageFromBitmap(bitmap);
		addImage(marginLeft, marginTop, img);
	}

	public void addImage(final int marginLeft, final int marginTop,
			final byte[] imageByteArray) {
		try {
			final Image img = Image.getInstance(imageByteArray);
			addImage(marginLeft, marginTop, img);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addImage(final int marginLeft, final int marginTop,
			final Image img) {
		try {

			// Wrapping the image in a paragraph lets indentation and spacing place it like text,
			// so marginLeft is an indent from the page edge.
			final Paragraph p = new Paragraph();
			p.add(img);

			p.setIndentationLeft(marginLeft);

			p.setSpacingBefore(marginTop);
			mDocument.add(p);

		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * Sequence: blank 10pt line, rule with 20pt spacing, 16pt title, another blank line, then a
	 * rule with 10pt spacing, so the title sits between two rules.
	 */
	public void addHeader(final String text) {
		addText(DEFAULT_SPACING, 0, 10, " ");
		addLine(TABLE_SPACING);
		addText(DEFAULT_SPACING, 0, 16, text);
		addText(DEFAULT_SPACING, 0, 10, " ");
		addLine(DEFAULT_SPACING);
	}

	public void addSubheader(final String text) {
		addText(DEFAULT_SPACING, DEFAULT_SPACING, DEFAULT_TEXTSIZE, Font.BOLD,
				text);
	}

	public void addTextLine(final String text, final int margin) {
		_addTextLine(text, margin, Font.NORMAL);
	}

	public void addItalicTextLine(final String text, final int margin) {
		_addTextLine(text, margin, Font.ITALIC);
	}

	public void addBoldTextLine(final String text, final int margin) {
		_addTextLine(text, margin, Font.BOLD);
	}

	public void addBoldItalicTextLine(final String text, final int margin) {
		_addTextLine(text, margin, Font.BOLDITALIC);
	}

	private void _addTextLine(final String text, final int margin,
			final int fontstyle) {
		// The empty paragraph with 16pt spacing before it moves each text line down from the
		// previous content.
		newLine(16);
		addText(margin, 0, DEFAULT_TEXTSIZE, fontstyle, text);
	}

	public void newLine(final int margin) {
		try {

			final String line = "";
			final Paragraph p = new Paragraph(line);
			p.setSpacingBefore(margin);
			mDocument.add(p);

		} catch (DocumentException e) {

			e.printStackTrace();

		}
	}

	public void addVSpace(final int height) {
		newLine(height);
	}

	public void addImage(final Bitmap bitmap) {
		// Reserves vertical space equal to the bitmap height plus spacing, then indents by half
		// the free width so the image is centered at its natural size.
		newLine(bitmap.getHeight() + DEFAULT_SPACING);
		final int left = (mPageWidth - bitmap.getWidth()) / 2;
		addImage(left, bitmap);
	}

	/**
	 * Image is centered horizontally and scaled according to the size defined
	 * by parameter <code>size</code>.
	 *
	 * @param bitmap
	 *            The bitmap to be added to the document
	 * @param size
	 *            The width or height (depending on the bitmap) defining the
	 *            size
	 */
	public void addCenteredImage(final Bitmap bitmap, final int size) {
		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();
		// size is applied to the shorter side and the longer side is scaled by the aspect ratio. A
		// 200x400 bitmap with size 100 gives ratio 0.5, so it is scaled to 100x200 and indented
		// (595 - 100) / 2 = 247 on A4. A 400x200 bitmap gives ratio 2, so it becomes 200x100.
		final float multy = bitmapWidth * 1.0f / bitmapHeight;
		final int scaledWidth;
		final int scaledHeight;
		if (multy < 1.0f) {
			scaledWidth = size;
			scaledHeight = (int) (size / multy);
		} else {
			scaledWidth = (int) (size * multy);
			scaledHeight = size;
		}

		final int left = (mPageWidth - scaledWidth) / 2;
		addImage(left, DEFAULT_SPACING, scaledWidth, scaledHeight, bitmap);
	}

	public void addImage(final String thumbUri, final int iconSize,
			final int marginLeft, final int marginTop) {
		// decodeFile yields null for an unreadable path, and the width/height overload then skips
		// the image.
		final Bitmap bmp = BitmapFactory.decodeFile(thumbUri);
		addImage(marginLeft, marginTop, iconSize, iconSize, bmp);
	}

	public void addImage(final int marginLeft, final Context context,
			final int imageResource, final int iconSize) {
		final BitmapDrawable drawable = (BitmapDrawable) context.getResources()
				.getDrawable(imageResource);
		addImage(marginLeft, 0, iconSize, iconSize, drawable.getBitmap());
	}

	private Image imageFromBitmap(Bitmap bitmap) {
		ByteArrayOutputStream stream = null;
		try {
			stream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality argument has no effect. The encoded bytes are handed
			// to iText because it cannot take an Android Bitmap directly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			return Image.getInstance(stream.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void addBitmapParagraph(final Bitmap[] bitmaps) {
		try {
			final Paragraph p = new Paragraph();
			p.setSpacingBefore(DEFAULT_SPACING);
			for (final Bitmap bmp : bitmaps) {
				final Image img = imageFromBitmap(bmp);
				if (img == null) {
					continue;
				}
				// Each image becomes an inline chunk with a 5pt offset, so all images flow side by
				// side in one paragraph and wrap like words.
				p.add(new Phrase(new Chunk(img, DEFAULT_BITMAP_OFFSET,
						DEFAULT_BITMAP_OFFSET, true)));
			}
			mDocument.add(p);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public void addBitmapTextParagraph(final Bitmap[] bitmaps,
			final String[] texts) {
		try {
			final Paragraph p = new Paragraph();
			p.setSpacingBefore(DEFAULT_SPACING);
			// Pairs run only up to the shorter of the two arrays. When a bitmap fails to encode,
			// its text is skipped as well.
			for (int i = 0; (i < bitmaps.length && i < texts.length); ++i) {
				final Image img = imageFromBitmap(bitmaps[i]);
				if (img == null) {
					continue;
				}
				final Chunk chunk = new Chunk(img, DEFAULT_BITMAP_OFFSET,
						DEFAULT_BITMAP_OFFSET, true);
				final Phrase phrase = new Phrase(chunk);
				phrase.add(texts[i]);
				p.add(phrase);
			}
			mDocument.add(p);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public void addTable(final int marginLeft, final int marginTop,
			final String[] cols, final ArrayList<String> data) {
		try {
			// Column count comes from the header array, and data cells fill rows left to right,
			// with each cell taking colspan columns.
			final PdfPTable table = new PdfPTable(cols.length);
			table.setSpacingBefore(TABLE_SPACING);
			table.setWidthPercentage(100);

			final Font bolded = new Font(mBaseFont, DEFAULT_TEXTSIZE, Font.BOLD);
			final Font normal = new Font(mBaseFont, DEFAULT_TEXTSIZE,
					Font.NORMAL);
			final Font missing = new Font(mBaseFont, DEFAULT_TEXTSIZE,
					Font.ITALIC, Color.RED);

			for (final String col : cols) {
				final Phrase phrase = new Phrase(col, bolded);
				final PdfPCell cell = new PdfPCell(phrase);
				// Header cells keep only their bottom border, which draws a single rule under the
				// header row.
				cell.disableBorderSide(Rectangle.TOP);
				cell.disableBorderSide(Rectangle.LEFT);
				cell.disableBorderSide(Rectangle.RIGHT);
				cell.setPadding(10);
				table.addCell(cell);
			}

			if (data != null) {
				for (final String _data : data) {
					int colspan = 1;
					String text = _data;
					Font select = normal;
					// Markers are checked in order, and replace() removes them anywhere in the
					// text. "$missing$" makes a red italic cell spanning the whole row, but a
					// following "$cols2$" or "$cols3$" marker overrides that span:
					// "$missing$$cols2$x" is red italic and spans two columns.
					if (text.startsWith("$missing$")) {
						text = text.replace("$missing$", "");
						colspan = cols.length;
						select = missing;
					}
					if (text.startsWith("$cols2$")) {
						text = text.replace("$cols2$", "");
						colspan = 2;
					}
					if (text.startsWith("$cols3$")) {
						text = text.replace("$cols3$", "");
						colspan = 3;
					}

					final Phrase phrase = new Phrase(text, select);
					final PdfPCell cell = new PdfPCell(phrase);
					cell.setColspan(colspan);
					cell.setHorizontalAlignment(PdfPCell.ALIGN_LEFT);
					// White borders make the data cells appear borderless on the page.
					cell.setBorderColor(Color.WHITE);
					cell.setPaddingLeft(10);
					cell.setPaddingRight(10);
					cell.setPaddingTop(10);

					table.addCell(cell);
				}
			}

			// add to doc
			mDocument.add(table);
		} catch (DocumentException e) {
			e.printStackTrace();
		}
	}

	public void close() {
		// Closing writes out the remaining PDF data. Content added after this point does not reach
		// the file.
		mDocument.close();
	}
}
