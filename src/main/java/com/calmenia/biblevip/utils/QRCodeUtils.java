/*
 * Renders QR codes as ARGB_8888 bitmaps with ZXing's QRCodeWriter, encoding the content as UTF-8
 * and filling a row-major pixel array from the bit matrix. createImage also scales a logo to at
 * most a fifth of each side and paints it in the centre, using the highest error correction level.
 * The three createQRImage overloads differ only in their light and dark colours. Every method
 * returns null for empty content or when encoding throws WriterException.
 */
package com.calmenia.biblevip.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 类名：QRCodeUtils
 * 功能: 二维码图片带有logo的生成器
 */

public class QRCodeUtils {
	/**
	 * 生成带logo的二维码
	 *
	 * @param content   要编码的内容
	 * @param widthPix  二维码宽度
	 * @param heightPix 二维码高度
	 * @param logo      二维码中间的logo图片
	 */
	public static Bitmap createImage(String content, int widthPix, int heightPix, Bitmap logo,int colorbc,int colorcode) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		try {
			// The logo is scaled to fit within a fifth of each side. For example, a 500x500 code
			// with a 200x100 logo gives scale min(100/200, 100/100)=0.5, so a 100x50 logo is
			// placed at (200, 225).
			Bitmap logoBitmap = getScaleLogo(logo, widthPix, heightPix);

			//正方形二维码
			int logoStartX = widthPix / 2, logoStartY = heightPix / 2;
			// With no logo, width and height stay 0, so the in-logo test below never matches and
			// the start position has no effect.
			int logoWidth = 0, logoHeight = 0;
			if (logoBitmap != null) {
				logoWidth = logoBitmap.getWidth();
				logoHeight = logoBitmap.getHeight();
				logoStartX = (widthPix - logoWidth) / 2;
				logoStartY = (heightPix - logoHeight) / 2;
			}
			Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
			// Level H keeps the most redundancy, which lets the code stay readable while its
			// centre is covered by the logo.
			hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hst.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, heightPix, hst);

			int[] pixels = new int[widthPix * heightPix];
			for (int i = 0; i < heightPix; i++) {
				for (int j = 0; j < widthPix; j++) {
					// Inside the logo box, a pixel whose value is 0 (transparent black) shows the
					// QR module as opaque black or white. Any other logo pixel is drawn as it is.
					if (j >= logoStartX && j < logoStartX + logoWidth && i >= logoStartY && i < logoStartY + logoHeight) {
						int pixel = logoBitmap.getPixel(j - logoStartX, i - logoStartY);
						int color;
						if (pixel == 0) {
							if (matrix.get(j, i)) {
								color = 0xff000000;
							} else {
								color = 0xffffffff;
							}
						} else {
							color = pixel;
						}

						pixels[i * widthPix + j] = color;
					} else {
						// Outside the logo, dark modules are half-transparent black (alpha 0x80)
						// and light modules use colorbc.
						if (matrix.get(j, i)) {
							pixels[i * widthPix + j] = 0x80000000;
						} else {
							pixels[i * widthPix + j] = colorbc;
						}
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(widthPix, heightPix, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, widthPix, 0, 0, widthPix, heightPix);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 缩放logo
	 */
	private static Bitmap getScaleLogo(Bitmap logo, int widthPix, int heightPix) {
		if (logo == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		// The smaller of the two ratios is used for both axes, so the logo keeps its aspect ratio.
		// A logo smaller than a fifth of the code is enlarged rather than shrunk.
		float sx = Math.min(1.0f * widthPix / 5 / logo.getWidth(), 1.0f * heightPix / 5 / logo.getHeight());
		matrix.postScale(sx, sx); //长和宽放大缩小的比例
		return Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
	}
	/**
	 * 灰色背景图片
	 */
	public static Bitmap createQRImage(String content,int QR_WIDTH,int QR_HEIGHT,boolean isBlack) {
		try {
			if (content == null || "".equals(content) || content.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码

			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// 创建像素数组
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			// Light modules are grey 0xfff4f4f4 by default and opaque white when isBlack is true.
			// Dark modules are always opaque black.
			int colorbc=0xfff4f4f4;
			if(isBlack){
				colorbc=0xffffffff;
			}
			for (int i = 0; i < QR_HEIGHT; i++) {
				for (int j = 0; j < QR_WIDTH; j++) {
					if (matrix.get(j, i)) {
						pixels[i * QR_WIDTH + j] = 0xff000000;
					} else {
						pixels[i * QR_WIDTH + j] = colorbc;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static Bitmap createQRImage(String content,int QR_WIDTH,int QR_HEIGHT,int color) {
		try {
			if (content == null || "".equals(content) || content.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码

			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// 创建像素数组
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int i = 0; i < QR_HEIGHT; i++) {
				for (int j = 0; j < QR_WIDTH; j++) {
					if (matrix.get(j, i)) {
						// Dark modules are half-transparent black. 0xffffff has zero alpha, so
						// light modules come out fully transparent.
						pixels[i * QR_WIDTH + j] = 0x80000000;
					} else {
						pixels[i * QR_WIDTH + j] = 0xffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static Bitmap createQRImage(String content,int QR_WIDTH,int QR_HEIGHT) {
		try {
			if (content == null || "".equals(content) || content.length() < 1) {
				return null;
			}
			Hashtable<EncodeHintType, String> hst = new Hashtable<>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码

			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);
			// 创建像素数组
			int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
			for (int i = 0; i < QR_HEIGHT; i++) {
				for (int j = 0; j < QR_WIDTH; j++) {
					if (matrix.get(j, i)) {
						pixels[i * QR_WIDTH + j] = 0xff000000;
					} else {
						// 0xffffff has zero alpha, so this overload draws opaque black modules on
						// a transparent background.
						pixels[i * QR_WIDTH + j] = 0xffffff;
					}
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		return null;
	}
}
