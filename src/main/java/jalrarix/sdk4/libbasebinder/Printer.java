package jalrarix.sdk4.libbasebinder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.RemoteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jalrarix.sdk4.base.IBaseService;
import jalrarix.sdk4.base.ICommonCallback;

/**
 * Thin client for the printing calls of IBaseService. Each method forwards to the service and
 * returns its result code unchanged. Enum arguments are sent as their stored int codes.
 */
public class Printer extends BinderPoolClient
{
	static final String TAG = "Printer";
	/**
	 * Printable width in dots. printPDF417(String) uses it for both the width and the height.
	 */
	public final static int PAPER_WIDTH = 384;

	/**
	 * The service receives mType, not ordinal(). The codes 0 to 16 happen to follow declaration
	 * order, but adding or moving a constant must keep each explicit number.
	 */
	public enum BarcodeType {
		/**
		 * Aztec 2D barcode format.
		 */
		AZTEC(0),

		/**
		 * CODABAR 1D format.
		 */
		CODABAR(1),

		/**
		 * Code 39 1D format.
		 */
		CODE_39(2),

		/**
		 * Code 93 1D format.
		 */
		CODE_93(3),

		/**
		 * Code 128 1D format.
		 */
		CODE_128(4),

		/**
		 * Data Matrix 2D barcode format.
		 */
		DATA_MATRIX(5),

		/**
		 * EAN-8 1D format.
		 */
		EAN_8(6),

		/**
		 * EAN-13 1D format.
		 */
		EAN_13(7),

		/**
		 * ITF (Interleaved Two of Five) 1D format.
		 */
		ITF(8),

		/**
		 * MaxiCode 2D barcode format.
		 */
		MAXICODE(9),

		/**
		 * PDF417 format.
		 */
		PDF_417(10),

		/**
		 * QR Code 2D barcode format.
		 */
		QR_CODE(11),

		/**
		 * RSS 14
		 */
		RSS_14(12),

		/**
		 * RSS EXPANDED
		 */
		RSS_EXPANDED(13),

		/**
		 * UPC-A 1D format.
		 */
		UPC_A(14),

		/**
		 * UPC-E 1D format.
		 */
		UPC_E(15),

		/**
		 * UPC/EAN extension format. Not a stand-alone format.
		 */
		UPC_EAN_EXTENSION(16);

		private int mType;

		private BarcodeType(int type) {
			mType = type;
		}

	};

	/**
	 * mAlign is the code sent to the service: 0 is left, 1 is center and 2 is right.
	 */
	public enum Align {
		LEFT(0), CENTER(1), RIGHT(2);

		private int mAlign;

		private Align(int align) {
			mAlign = align;
		}

	}

	/**
	 * mFont is the code sent to the service. DEFAULT sends 0 and DEFAULT_BOLD sends 4.
	 */
	public enum Font {
		/**
		 * The DEFAULT font.
		 */
		DEFAULT(0),
		/**
		 * The MONOSPACE font.
		 */
		MONOSPACE(1),
		/**
		 * The SERIF font.
		 */
		SERIF(2),
		/**
		 * The SANS_SERIF font.
		 */
		SANS_SERIF(3),
		/**
		 * The DEFAULT_BOLD font.
		 */
		DEFAULT_BOLD(4),
		;

		private final int mFont;

		private Font(int font) {
			mFont = font;
		}

	}

	/**
	 * Codes start at 2, so SMALL sends 2 and HUGE sends 5. Using ordinal() instead would be off by
	 * two.
	 */
	public enum BarcodeWidth {
		/** 紧凑型 */
		SMALL (2),
		/** 标准型 */
		NORMAL (3),
		/** 大型 */
		LARGE(4),
		/** 超大型 */
		HUGE(5)
		;

		private final int mValue;

		private BarcodeWidth (int value) {
			mValue = value;
		}
	}

	/**
	 * Resolved once in the constructor from the pool that exists at that moment. A later reconnect
	 * of the pool does not replace it.
	 */
	private IBaseService service;
	private String fontName = "";
	
	/**
	 * May block the calling thread. The first client in the process binds the pool service and
	 * waits for onServiceConnected.
	 */
	public Printer (Context context) {
		// Must run before queryBinder, because queryBinder reads the pool that getInstance fills
		// in.
		getInstance(context);
		service = IBaseService.Stub.asInterface(queryBinder());
	}
	
	/**
	 * get printer status
	 * 
	 * @param status : printer status array. length is 8
	 * @return error code
	 * @throws RemoteException 
	 */
	public int getPrinterStatus(int[] status) throws RemoteException {
		// The service writes into status, and the array should hold 8 entries.
		return service.getPrinterStatus(status);
	}
	
	/**
	 * clear print data cache
	 * @return error code
	 * @throws RemoteException 
	 */
	public int clearPrintDataCache() throws RemoteException {
		return service.clearPrintDataCache();
	}
	

	/**
	 * initialize print
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printInit() throws RemoteException {
		return service.printInit();
	}
	

	/**
	 * print paper
	 * 
	 * @param nLines 走纸进纸行数
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printPaper(int nLines) throws RemoteException {
		return service.printPaper(nLines);
	}
	

	/**
	 * print finish
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printFinish() throws RemoteException {
		return service.printFinish();
	}
	
	
	/**
	 * print string default align, 32*24 font
	 * 
	 * @param strPrintData string to print
	 * @param addLineNum feed paper lines
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printString(String strPrintData, int addLineNum, Align align, boolean changeLineSpace, boolean printCutter) throws RemoteException {
		// Only the align code crosses the binder. The enum itself is not sent.
		return service.printString(strPrintData, addLineNum, align.mAlign, changeLineSpace, printCutter);
	}

	/**
	 * print string, any font size
	 * 
	 * @param strPrintData string for printing
	 * @param addLineNum feed paper lines
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printStringBase(String strPrintData, int addLineNum, float linespace, float wordspace, int style, Align align, boolean x2Width, boolean x2Height,boolean bAutoPrint) throws RemoteException {
		return service.printStringBase(strPrintData, addLineNum, linespace, wordspace, style, align.mAlign, x2Width, x2Height, bAutoPrint);
	}

	/**
	 * print string, any font
	 * @param content string to print
	 * @param addLineNum feed paper lines
	 * @param sizeFont 8~122
	 * @param font SANS_SERIF,SERIF,DEFAULT,DEFAULT_BOLD,MONOSPACE
	 * @param bBold true or false，default false
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printStringExt(String content, int addLineNum, float linespace, float wordspace, Font font,
				 				 int sizeFont, Align align, boolean bBold, boolean x2Height, boolean bAutoPrint) throws RemoteException {
		return service.printStringExt(content, addLineNum, linespace, wordspace, font.mFont, sizeFont, align.mAlign, bBold, x2Height, bAutoPrint);
	}

	/**
	 * 两组文字放在同一行打印，左右对齐，左侧靠左对齐，右侧靠右对齐
	 * @param strLeft 左侧字符串
	 * @param strRight 右侧字符串
	 * @param nWidthLeft 左侧字所占的百分比[0.0-1.0]，剩余的为右侧字所占百分比
	 * @param font  MONOSPACE，SERIF，SANS_SERIF
	 * @throws RemoteException
	 */
	public int print2StringInLine(String strLeft,String strRight, float nWidthLeft, Font font,
				 								 int sizeFont, Align align, boolean bBold, boolean x2Height, boolean bAutoPrint) throws RemoteException {
		return service.print2StringInLine(strLeft, strRight, nWidthLeft, font.mFont, sizeFont, align.mAlign, bBold, x2Height, bAutoPrint);
	}

	/**
	 * 功能：根据传入的字符串，横向拉伸打印，实现立体字，横向缩小时能保持字符的清晰度不会变模糊
	 * 参数：sizeFont 8~32  字符大小
	 *      sizeWidth 8~120   延伸的宽度
	 */
	public int printStringWithScaleX(String content, int sizeFont,
														float linespace, float wordspace, float scaleX, Font font, int sizeWidth, Align align, boolean bBold,
														boolean x2Height, boolean bAutoPrint) throws RemoteException{
		return service.printStringWithScaleX(content, sizeFont, linespace, wordspace, scaleX, font.mFont, sizeWidth, align.mAlign, bBold, x2Height, bAutoPrint);
	}

	/**
	 * print image after converting into black and white pattern in custom gray level.
	 * @param bmp bitmap to be printed
	 * @param nMode mode
	 * 0: Dithering
	 * 1: Average Bright Pixel Ratio
	 * @param align Align format
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printImage(Bitmap bmp, int nMode, Align align) throws RemoteException {
		return service.printImage(bmp, nMode, align.mAlign);
	}
	
	
	/**
	 * print image
	 * @param bmp bitmap to be printed
	 * @param nPrintGrayLevel gray level
	 * @param nMode mode：
	 * 0：dithering
	 * 1：average bright pixel ratio
	 * @param align Align format
	 * @param interval The space between several bitmap,only valid when it is more than 1
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printImageBase(Bitmap bmp, int nPrintGrayLevel, int nMode, Align align, int interval) throws RemoteException {
		return service.printImageBase(bmp, nPrintGrayLevel, nMode, align.mAlign, interval);
	}
	

	/**
	 * print 1D barcode
	 * @param str : string to print
	 * @param nHeightPx bar barcode,the  barcode's   high，
 	 * @param printNumber print number
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printBarCode(String str, int nHeightPx, boolean printNumber) throws RemoteException {
		return service.printBarCode(str, nHeightPx, printNumber);
	}

	/**
	 * 打印条码
	 * @param barcodeData 条码数据
	 * @param type 条码类型
	 * @param width 条码宽度，共4种类型，SMALL，NORMAL，LARGE和HUGE
	 * @param height 条码高度，以像素点数为单位约
	 * @param textPos 打印位置 0-不打印文字；1-条码上方打印文字；2-条码下方打印文字；3-条码上方和下方都打印文字
	 * @return 失败返回负数
	 */
	public int printBarCodeBase(String barcodeData, BarcodeType type, BarcodeWidth width, int height, int textPos) throws RemoteException {
		return service.printBarCodeBase(barcodeData, type.mType, width.mValue, height, textPos);
	}

	/**
	 * print QRCode
 	 * @param str string to print
	 * @return error code
	 * @throws RemoteException 
	 */
	public int printQRCode(String str) throws RemoteException {
		return service.printQRCode(str);
	}

	/**
	 * print QRCode
 	 * @param str string to print
	 * @param width 条码大小
	 * @return error code
	 * @throws RemoteException
	 */
	public int printQRCode(String str, int width) throws RemoteException {
		// Always encodes the text as UTF-8 and centers the code.
		return service.printQRCodeByWH(str, "UTF-8", width, Align.CENTER.mAlign);
	}

	/**
	 * print QRCode
	 * @param str string to print
	 * @param width 条码大小
	 * @param align 条码打印位置
	 * @return error code
	 * @throws RemoteException
	 */
	public int printQRCode(String str, int width, Align align) throws RemoteException {
		return service.printQRCodeByWH(str, "UTF-8", width, align.mAlign);
	}

	/**
	 * print PDF417
	 * @param str string to print
 	 * @return error code
	 * @throws RemoteException 
	 */
	public int printPDF417(String str) throws RemoteException {
		// Prints a 384 by 384 square, which is PAPER_WIDTH in both directions, centered.
		return service.printPDF417(str, PAPER_WIDTH, PAPER_WIDTH, Align.CENTER.mAlign);
	}
	
	/**
	 * print PDF417
	 * @param str string to print
	 * @param width :条码的宽度
 	 * @return error code
	 * @throws RemoteException 
	 */
	public int printPDF417(String str, int width, int height) throws RemoteException {
		// The caller sets the size, but alignment is fixed to center here.
		return service.printPDF417(str, width, height, Align.CENTER.mAlign);
	}

	/**
	 * print PDF417
	 * @param str string to print
 	 * @param width 条码的宽度
 	 * @param align 条码对齐方式
 	 * @return error code
	 * @throws RemoteException 
	 */
	public int printPDF417(String str, int width, int height, Align align) throws RemoteException {
		return service.printPDF417(str, width, height, align.mAlign);
	}

	/**
	 * 设置打印灰度
	 * @param bluramount : sharp (60~90),general(91~110),dim(111~160).
	 * @return error code
	 * @throws RemoteException 
	 */
	public int setGrayLevel(int bluramount) throws RemoteException {
		return service.SetGrayLevel(bluramount);
	}

	/**
	 * print test
	 * @return error code
	 * @throws RemoteException 
	 */
	public int SDK_Printer_Test() throws RemoteException {
		return service.SDK_Printer_Test();
	}

	
	/**
	 * 蓝牙打印初始化  支持行业打印机
	 * @return error code
	 * @throws RemoteException 
	 */
	public int initBlueToothPrint(ICommonCallback cb) throws RemoteException {
		// Control opcode 1 initializes. Only this step registers a callback; the other opcodes
		// pass null.
		return service.blueToothPrintControl(1, cb);
	}
	
	/**
	 * 开启蓝牙打印  支持行业打印机
	 * @return error code
	 * @throws RemoteException 
	 */
	public int startBlueToothPrint() throws RemoteException {
		return service.blueToothPrintControl(2, null);
	}
	
	/**
	 * 结束蓝牙打印  支持行业打印机
	 * @return error code
	 * @throws RemoteException 
	 */
	public int finishBlueToothPrint() throws RemoteException {
		return service.blueToothPrintControl(10, null);
	}
	
	/**
	 * 检测蓝牙打印配对状态  支持行业打印机，检测蓝牙打印配对状态，建议使用 getPrinterStatus 获取更准确的状态信息
	 * @throws RemoteException 
	 */
	public void CheckBlueToothPrintStatus() throws RemoteException {
		// The result code of the pairing check is discarded.
		service.blueToothPrintControl(12, null);
	}
	
	/**
	 * 蓝牙打印ESCPOS数据  支持行业打印机
	 * @param ucData ESCPOS数据
	 * @return error code
	 * @throws RemoteException 
	 */
	public int escposBlueToothPrint(byte[] ucData) throws RemoteException {
		return service.BTPrintESCPOS(ucData);
	}
	
	/**
	 * 获取打印机里程  支持行业打印机
	 * @param opcode End:获取结束里程。Start：获取起始里程。
	 * @param mileage 打印机里程
	 * @return error code
	 * @throws RemoteException 
	 */
	public int Get_ClearPrinterMileage(int opcode, byte[] mileage) throws RemoteException {
		return service.Get_ClearPrinterMileage(opcode, mileage);
	}
	
	/**
	 * 设备自检  支持行业打印机
	 * @param opcode 00：获取状态 01：执行自检
	 * @param chktype 自检项目
	 *   中文：0  英文数字：1  1D条码：2  2D条码：3  图片：4  传感器补偿：5  状态查询：6  
	 * @return error code
	 * @throws RemoteException 
	 */
	
	public int printPaper_trade(int opcode, int chktype) throws RemoteException {
		return service.printPaper_trade(opcode, chktype);
	}

	/**
	 * 设置打印字体：将assets中的字体文件复制到 /sdcard/FontType.TTF 后通知服务使用，传空字符串恢复默认字体
	 */
	public void setPrintFontType(Context mContext,String fontUrl) throws IOException, RemoteException{

		// One-byte flag for the service: 0 selects the default font and 1 selects the file copied
		// below.
		byte[] boolArray= new byte[1];
		// Only the empty string resets the font. A null fontUrl is not caught here, and new
		// File(null) throws NullPointerException.
		if("".equals(fontUrl)){//空，如果原来自定义了字体，则清除，使用默认字体
			boolArray[0] =0;
			service.printString_TypeFace(boolArray);
			return ;
		}
		//定义AssetManager
		AssetManager amanager=mContext.getAssets();
		//以流的形式读入
		InputStream inStream = amanager.open(new File(fontUrl).getPath());
		//写入文件到SDCARD
		File file =new File("/sdcard/FontType.TTF");
		OutputStream os=new FileOutputStream(file);
		byte[] temp=new byte[1024];//作为缓冲区
		while(true)
		{
			int length=inStream.read(temp);
			// A return of -1 marks the end of the stream.
			if(length==-1)
			{
				break;
			}
			// A read of zero bytes is followed by a single-byte read so the loop still advances.
			// That read returns -1 at the end of the stream.
			if(length!=0)
			{
				os.write(temp,0,length);
			}
			else
			{
				int b=inStream.read();
				if(b<0)
				{
					break;
				}
				os.write(b);
			}
			
		}
		os.close();
		inStream.close();
		// Sent only after the copy has been written and closed, so the service sees the complete
		// file.
		boolArray[0] =1;
		service.printString_TypeFace(boolArray);
	}
}
