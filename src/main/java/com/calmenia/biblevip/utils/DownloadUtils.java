/*
 * Builds the app's local storage paths and server download URLs, and removes downloaded content
 * from disk. Every directory field is a static string concatenated once, when the class loads,
 * from AppConstants.downLoadMain, AppConstants.downloadHome or MyApp.getRootPath(), so later
 * changes to those sources are not picked up here. Download URLs combine AppConstants.getCdnHOST()
 * with MD5 hashes from Md5Utils, and chapter audio has a local path built from the same
 * translation hash. The three font arrays are parallel tables: one index names the same font in
 * each, so entries must be added or reordered in all three together.
 */
package com.calmenia.biblevip.utils;

import android.content.Context;

import com.calmenia.biblevip.MyApp;
import com.calmenia.httplib.utils.Logger;

import java.io.File;
import java.util.Random;

public class DownloadUtils {
   public static String downMain = AppConstants.downLoadMain +"/main";
   public static String downCa = AppConstants.downLoadMain +"/catalog";
    public static String downBook = AppConstants.downLoadMain +"/bible";
    public static String downVoiceFollow = AppConstants.downLoadMain +"/bible";
    public static String downSummary = AppConstants.downLoadMain +"/summary";
    public static String downDictionary = AppConstants.downLoadMain +"/dictionaryv2";
    public static String oldDownAnnotation = AppConstants.downLoadMain +"/annotation";// 旧的解经注释的
    public static String downAnnotation = AppConstants.downLoadMain +"/newannotation";
    public static String downOriginal = AppConstants.downLoadMain +"/originalv2";
    public static String downBeats = AppConstants.downLoadMain +"/beats";// 节拍页面的下载存储目录
    public static String cacheSave = AppConstants.downloadHome +"/cache";
    public static String videoSave = AppConstants.downloadHome +"/video";
    public static String textTypeSave = AppConstants.downloadHome +"/typeface";// 字体包
    public static String cacheTextSave = AppConstants.downloadHome +"/cache/jsonsave";// 缓存的大段文字保存路径
    public static String musicDownDir = MyApp.getRootPath()+"/.vbdmAu";// 音频下载的总下载路径
    public static String exchangeHtmlSave = AppConstants.downloadHome +"/community";// 社区文件下载存储目录
    /**
     * File-name endings that outPath tests with endsWith to route catalog and summary JSON into
     * their own directories.
     */
    private static String catalogSign = "_catalog.json";
    private static String summarySign = "_summary.json";
    private static String TAG = DownloadUtils.class.getSimpleName();

    /**
     * 去掉后缀名
     *
     * @param name
     * @return
     */
    public static String getFileNameNoEx(String name) {
        // Cuts at the last dot, so "a.b.txt" gives "a.b" and ".cfg" gives an empty string; a name
        // with no dot comes back unchanged, and null or empty input is returned as it came.
        if (null != name && name.length() > 0) {
            int os = name.lastIndexOf('.');
            if (os > -1 && os < name.length()) {
                return name.substring(0, os);
            }
        }
        return name;
    }

    // 删除所有的文件
    public static boolean deleteAll() {
        // Removes the AppConstants.downLoadMain tree and returns deleteDirectory's result, which
        // is false when that folder does not exist.
        return deleteDirectory(AppConstants.downLoadMain);
    }


    /**
     * 删除整个文件夹
     * @param dirPath 路径
     * @return
     */
    public static boolean deleteDirectory(String dirPath) {
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        // flag1 holds the result of the latest child deletion; the loop stops at the first child
        // that fails, and the method then returns false without deleting the remaining children or
        // this directory.
        boolean flag1 = true;
        File file = new File(dirPath);
        // 如果dir对应的文件不存在，或者不是一个文件夹，则退出
        if (!file.exists() || !file.isDirectory()) {
            return false;
        }

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            // 删除子文件
            if (files[i].isFile()) {
                flag1 = deleteFile(files[i].getAbsolutePath());
                if (!flag1) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                // Subdirectories are emptied depth-first by recursion, so for a/b/c.txt the file
                // c.txt goes first, then b, and a only after both succeed.
                flag1 = deleteDirectory
                        (files[i].getAbsolutePath());
                if (!flag1) {
                    break;
                }
            }
        }

        if (!flag1) {
            return false;
        }

        // 删除当前目录
        return file.delete();

    }

    /**
     * 删除单个文件
     * @param filePath$Name 要删除的文件的文件名
     * @return 单个文件删除成功返true，否则返回false
     */
    public static boolean deleteFile(String filePath$Name) {
        // Returns the result of file.delete() when the path existed before the delete call; a
        // missing path gives false, which makes deleteDirectory
        // stop.
        File file = new File(filePath$Name);
        Logger.d("test", "deleteFile1："+filePath$Name);
        // 如果文件路径所对应的文件存在，则直接删除
        if (file.exists()) {
            Logger.d("test", "deleteFile2："+filePath$Name);
            return file.delete();
        }
        return false;
    }

    private static String outPath(String url) {
        // Chooses the folder by URL ending: "x_catalog.json" maps to downCa, "x_summary.json" to
        // downSummary, anything else to downMain.
        if (url.endsWith(catalogSign)) {
            return downCa;
        } else if (url.endsWith(summarySign)) {
            return downSummary;
        } else {
            return downMain;
        }
    }

    public static String getExtensionName(String filename) {
        // Returns the text after the last dot, so "a.tar.gz" gives "gz"; a trailing dot as in
        // "a.", no dot at all, null or empty input each give an empty string.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return "";
    }

    public static int getResId(Context context, String variableName) {
        // Looks up a drawable by name in the app's own package; Resources.getIdentifier yields 0
        // when no such drawable exists, the same value returned for a null context.
        if(context != null){
            return context.getResources().getIdentifier(variableName, "drawable", context.getPackageName());
        }else{
            return 0;
        }
    }

    public static String getPersonId(){
        // Joins the user ID, the current time in milliseconds as lowercase hex and a random number
        // from 0 to 299 with no separators; a time of 1000 ms, for example, contributes "3e8".
        return PersonPre.getUserID()+Long.toHexString(System.currentTimeMillis())+(new Random().nextInt(300));
    }

    /**
     * 获取音频的存储路径
     * @param bookId
     * @param chapterId
     * @param translationMin
     * @return
     */
    public static String getMusicDownPath(int bookId,int chapterId,String translationMin){
        // Local layout is musicDownDir/MD5(translationMin)/bookId/c<chapterId>.mp3, so book 1,
        // chapter 2 ends in "/1/c2.mp3"; one translation always hashes to the same folder.
        return musicDownDir +"/"+Md5Utils.stringToMD5(translationMin)+"/"+bookId+"/c"+chapterId+".mp3";
    }

    /**
     * 音频的下载路径
     * @param translationMin
     * @param bookId
     * @param chapterId
     * @return
     */
    public static String getMusicUrl(String translationMin,int bookId,int chapterId){
        String url = AppConstants.getCdnHOST()+"/audios/";
        // MD5(呈现版本)/书籍id/MD5(MD5(呈现版本+章节id+书籍id))/章节id.mp3
        url += Md5Utils.stringToMD5(translationMin)+"/"+bookId+"/"+Md5Utils.stringToMD5(Md5Utils.stringToMD5(translationMin+chapterId+bookId))+"/"+chapterId+".mp3";
        return url;
    }
    public static String getVoiceUrl(String translationMin){
        String url = AppConstants.getCdnHOST()+"/audios/";
        // MD5(呈现版本)/subtitle/呈现版本.7z
        url += Md5Utils.stringToMD5(translationMin)+"/subtitle/"+translationMin+".7z";
        return url;
    }
    /**
     * 获取剩余空间
     * @return
     */
    public static long getFreeSpace(){
        // File.getFreeSpace reports the free bytes on the partition holding MyApp's root file.
        return MyApp.getRootFile().getFreeSpace();
    }
    public static boolean hasEnoughSpace(){
        long current = getFreeSpace();
        // The comparison is strict: exactly 320000000 free bytes still returns false.
        if(current > 320000000L){
            return true;
        }else{
            return false;
        }
    }


    // 获取字体的介绍页面url
    public static String[] getTypeIntro(){
        String res1 = "https://alibabafont.taobao.com/wow/alibabafont/act/alifont";
        String res2 = "https://github.com/parlr/hanzi-pinyin-font";
        String res3 = "https://www.17font.com/font/detail/98bef3f476164432995b1a64ebf9e369.html";
        String res4 = "";
        String res5 = "";
        String res6 = "https://www.maoken.com/freefonts/8053.html";
        String res7 = "https://izihun.com/shangyongziti/100.html";
        String res8 = "https://izihun.com/shangyongziti/95.html";
        // Positional array of 18 entries: index 0, indexes 4 and 5 (res4, res5) and indexes 9
        // through 17 are empty strings.
        return new String[]{"",res1,res2,res3,res4,res5,res6,res7,res8,
                "","","","","","","","",""};
    }

    // 获取字体名称
    public static String[] getTypeFaceName(){
        String name0 = "font_alibaba_puhuiti_regular.ttf";// 阿里巴巴普惠体
        String name1 = "font_hanzi_pinyin_top.ttf";// 汉字悦岭拼音体
        String name2 = "font_17font_serif_pinyin_regular.ttf";// 17font拼音大融合宋体
        String name3 = "font_serif_regular.ttf";// 中易宋体
        String name4 = "font_simkai_regular.ttf";
        String name5 = "font_danyamingti_c.ttf";
        String name6 = "font_huayuanmingti_a.ttf";// 汉仪花园明体常规
        String name7 = "font_keshiluminti_iming.ttf";// 猫啃刻石录体
        String name8 = "font_caneryumo_02.ttf";// 蔡儿余墨体
        String name9 = "font_yanrendongzhushiti_regular.ttf";// 言人東築人体

        String name10 = "font_abhaya_libre_regular.ttf";//Abhaya Libre
        String name11 = "font_aleo_regular.ttf";//Aleo Regular
        String name12 = "font_english_balthazar_regular.ttf";//Balthazar Regular.ttf
        String name13 = "font_english_gabriola_regular.ttf";//Gabriola Regular
        String name14 = "font_jura_regular.ttf";//Jura
        String name15 = "font_kraskario_regular.ttf";//Kraskario Font
        String name16 = "font_lato_regular.ttf";//Lato Regular.ttf


        // Order matters: index i names the same font as getTypefaceLoadUrl()[i] and
        // getTypeFaceLoadPath()[i]; all 17 entries are .ttf names.
        String[] tzArr = new String[]{name0,name1,name2,name3,name4,name5,name6,name7,name8,name9,name10,name11,
                name12,name13,name14,name15,name16};
        return tzArr;
    }

    // 获取字体的下载链接
    public static String[] getTypefaceLoadUrl(){
        // Each URL is the CDN host plus "/fonts/" plus a .rar archive with the same base name as
        // the matching .ttf in getTypeFaceName().
        String font = AppConstants.getCdnHOST() + "/fonts/";
        String path0 = font + "font_alibaba_puhuiti_regular" + ".rar";// 阿里巴巴普惠体
        String path1 = font + "font_hanzi_pinyin_top"+ ".rar";// 汉字悦岭拼音体
        String path2 = font + "font_17font_serif_pinyin_regular" + ".rar";// 17font拼音大融合宋体
        String path3 = font + "font_serif_regular" + ".rar";// 中易宋体
        String path4 = font + "font_simkai_regular" + ".rar";
        String path5 = font + "font_danyamingti_c" + ".rar";
        String path6 = font + "font_huayuanmingti_a" + ".rar";// 汉仪花园明体常规
        String path7 = font + "font_keshiluminti_iming" + ".rar";// 猫啃刻石录体
        String path8 = font + "font_caneryumo_02" + ".rar";// 蔡儿余墨体
        String path9 = font + "font_yanrendongzhushiti_regular" + ".rar";// 言人東築人体

        String path10 = font + "font_abhaya_libre_regular" + ".rar";//Abhaya Libre
        String path11 = font + "font_aleo_regular" + ".rar";//Aleo Regular
        String path12 = font + "font_english_balthazar_regular" + ".rar";//Balthazar Regular.ttf
        String path13 = font + "font_english_gabriola_regular" + ".rar";//Gabriola Regular
        String path14 = font + "font_jura_regular" + ".rar";//Jura
        String path15 = font + "font_kraskario_regular" + ".rar";//Kraskario Font
        String path16 = font + "font_lato_regular" + ".rar";//Lato Regular.ttf

        String[] loadUrl = new String[]{path0,path1,path2,path3,path4,path5,path6,path7,path8,path9,path10,
                path11,path12,path13,path14,path15,path16};
        return loadUrl;
    }

    // 获取字体的下载地址
    public static String[] getTypeFaceLoadPath(){
        // Archive names only, with no directory or host; the same 17 entries in the same order as
        // getTypefaceLoadUrl.
        String path0 = "font_alibaba_puhuiti_regular" + ".rar";// 阿里巴巴普惠体
        String path1 = "font_hanzi_pinyin_top"+ ".rar";// 汉字悦岭拼音体
        String path2 = "font_17font_serif_pinyin_regular" + ".rar";// 17font拼音大融合宋体
        String path3 = "font_serif_regular" + ".rar";// 中易宋体
        String path4 = "font_simkai_regular" + ".rar";
        String path5 = "font_danyamingti_c" + ".rar";
        String path6 = "font_huayuanmingti_a" + ".rar";// 汉仪花园明体常规
        String path7 = "font_keshiluminti_iming" + ".rar";// 猫啃刻石录体
        String path8 = "font_caneryumo_02" + ".rar";// 蔡儿余墨体
        String path9 = "font_yanrendongzhushiti_regular" + ".rar";// 言人東築人体

        String path10 = "font_abhaya_libre_regular" + ".rar";//Abhaya Libre
        String path11 = "font_aleo_regular" + ".rar";//Aleo Regular
        String path12 = "font_english_balthazar_regular" + ".rar";//Balthazar Regular.ttf
        String path13 = "font_english_gabriola_regular" + ".rar";//Gabriola Regular
        String path14 = "font_jura_regular" + ".rar";//Jura
        String path15 = "font_kraskario_regular" + ".rar";//Kraskario Font
        String path16 = "font_lato_regular" + ".rar";//Lato Regular.ttf

        String[] loadPath = new String[]{path0,path1,path2,path3,path4,path5,path6,path7,path8,path9,path10,
                path11,path12,path13,path14,path15,path16};
        return loadPath;
    }
}
