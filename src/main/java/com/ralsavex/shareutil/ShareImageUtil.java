/*
 * Turns an optional web image URL into a local image file path for a share thumbnail, and reports
 * the path through a DownloadLister callback. downloadWebIcon picks the route: with no URL it
 * writes the launcher icon, and otherwise it reuses a readable cached file or downloads the image
 * on a worker thread. Downloaded images and the default icon both pass through compressImage,
 * which scales the bitmap until its JPEG encoding fits the size limit. The singleton keeps the
 * current context, file name, URL and listener in fields, so each call replaces the values left by
 * the previous one.
 */
package com.ralsavex.shareutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * 分享规则：<br>
 * 1、分享内容没有网络图片时使用默认Icon图片<br>
 * 2、分享内容有网络图片时先判断本地图片如果下载不成功在使用默认Icon图片<br>
 * 3、微信分享需要32K以下图片<br>
 * 4、微信分享到朋友圈，图片过大会被删除，需要压缩<br>
 * <br>
 */
public class ShareImageUtil {

    public static final String TAG = "ShareImageUtil";

    /**
     * Single shared instance, created lazily by getInstance, so every caller shares the fields
     * below.
     */
    private static ShareImageUtil instance;

    /* 图片保存在jky/100赞/目录下 */
    private final String rootFileName = new StringBuilder(
            Environment.getExternalStorageDirectory().toString()).append(
            "/jky/100赞/").toString();

    /* 本地保存图片文件名 */
    private String fileName;
    /* 分享文件URL地址 */
    private String imageUrl;
    /* 返回文件路径信息 */
    private DownloadLister onDownloadLister;

    /**
     * Set on each downloadWebIcon call and used to load the launcher icon resource in iconImage
     * and compressImage.
     */
    private Context context;

    private ArrayList<String> files = new ArrayList<String>();

    public static ShareImageUtil getInstance() {
        if (instance == null)
            synchronized (ShareImageUtil.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // building an instance.
                if (instance == null)
                    instance = new ShareImageUtil();
            }
        return instance;
    }

    /**
     * finish receives the full path of the saved image file. error is called when that file cannot
     * be created or written.
     */
    public interface DownloadLister {

        public void finish(String path);

        public void error();
    }

    /**
     * 根据分享图片的网络路径获取存储路径地址<br>
     * <br>
     * 1、分享内容没有网络图片时使用默认Icon图片<br>
     * 2、分享内容有网络图片时先判断本地图片如果下载不成功在使用默认Icon图片<br>
     * <br>
     * 
     * @param imageUrl
     *            网络图片URL地址
     * @param DownloadLister
     *            返回结果监听
     */
    public void downloadWebIcon(Context con, String imageUrl,
            DownloadLister DownloadLister) {
        // The fields are set before dispatch so that iconImage and downloadIconImage read this
        // call's values. A null or empty URL takes the default-icon path.
        this.context = con;
        this.onDownloadLister = DownloadLister;
        this.imageUrl = imageUrl;

        if (TextUtils.isEmpty(this.imageUrl)) {
            iconImage();
        } else {
            downloadIconImage();
        }

    }

    /**
     * 保存默认的icon图片到本地上
     */
    private void iconImage() {
        // The name does not depend on any URL, so each default-icon request rewrites the same
        // file.
        fileName = new StringBuilder(rootFileName).append("icon").append(
                R.string.app_name).append(".png").toString();

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_launcher);
        FileOutputStream outStream = null;

        // Creates the directory tree first, since createNewFile and the stream below fail when the
        // parent is missing.
        File dir = new File(rootFileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        File file = new File(fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                onDownloadLister.error();
                return;
            }
        }
        try {
            // Shrinks the icon the same way as a download before writing. Any exception from
            // scaling, opening or writing is reported through error.
            bitmap = compressImage(bitmap, 32);

            outStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
            outStream.flush();
            outStream.close();
            onDownloadLister.finish(fileName);

        } catch (Exception e) {
            e.printStackTrace();
            onDownloadLister.error();

        }
    }

    /**
     * 下载网络图片，如果已存在，直接取出
     */
    private void downloadIconImage() {

        // The cache key is the URL's last path segment with an icon prefix, so two URLs ending in
        // the same file name share one cached file.
        fileName = new StringBuilder(rootFileName).append(
                urlToFileName(imageUrl)).toString();

        // On a cache hit, finish runs synchronously on the caller's thread, before downloadWebIcon
        // returns.
        if (imageIsExists(fileName)) {
            onDownloadLister.finish(fileName);
        } else {
            // This call's own values: a later call overwrites the fields before this one is done.
            final String fileName = this.fileName;
            final String imageUrl = this.imageUrl;
            final DownloadLister onDownloadLister = this.onDownloadLister;
            // Messages are handled on the calling thread's Looper: 0 means saved, 1 means the save
            // failed, 2 means the download failed and the default icon is used.
            final Handler mHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                    case 0:
                        onDownloadLister.finish(fileName);
                        break;
                    case 1:
                        onDownloadLister.error();
                        break;
                    case 2:
                        // Falls back through downloadWebIcon with a null URL, so iconImage runs
                        // here on the handler's thread and calls the same listener.
                        downloadWebIcon(context, null, onDownloadLister);
                        break;
                    default:
                        break;
                    }
                }
            };
            // Network and file work run off the calling thread. Results come back only through the
            // handler messages.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // getBitmap returns null on any IOException. The default icon is then saved
                    // under its own name, so this URL's file is not taken as cached.
                    Bitmap bitmap = getBitmap(imageUrl);
                    if (bitmap == null) {
                        mHandler.sendEmptyMessage(2);
                        return;
                    }
                    // Compresses before saving, so the file on disk is already sized for the 32 KB
                    // limit (32 * 1024 = 32768 bytes).
                    bitmap = compressImage(bitmap, 32);
                    boolean isSave = saveBitmap(fileName, bitmap);
                    if (isSave) {
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(1);
                    }
                }
            }).start();
        }
    }

    /**
     * 判断文件是否存在
     * 
     * @param filePath
     * @return 存在：true，不存在：false
     */
    private boolean imageIsExists(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Reads only the image header, so no pixel memory is allocated for the check.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                // A width or height of -1 means the file could not be decoded. It is deleted so
                // that the next request downloads the image again.
                if (options.mCancel || options.outWidth == -1
                        || options.outHeight == -1) {
                    file.delete();
                    return false;
                }
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any exception counts as not cached, which leads to a fresh download.
            return false;
        }
    }

    /**
     * 根据网络图片地址生成图片文件
     * 
     * @param iamgeUrl
     * @return 返回加上icon字符的文件名
     */
    private String urlToFileName(String iamgeUrl) {
        // Keeps the text after the last slash and adds the icon prefix, so a/b/pic.jpg gives
        // iconpic.jpg. A string with no slash gives idx -1 and is kept whole after the prefix.
        String fileName = iamgeUrl;
        int idx = fileName.lastIndexOf("/");
        fileName = fileName.substring(idx + 1);
        fileName = "icon" + fileName;
        return fileName;
    }

    /**
     * 根据网络图片地址生成图片文件
     * 
     * @param iamgeUrl
     * @return 除去icon字符的文件名
     */
    private String urlToFileImageName(String iamgeUrl) {
        // Same split as urlToFileName but without the prefix, so a/b/pic.jpg gives pic.jpg.
        String fileName = iamgeUrl;
        int idx = fileName.lastIndexOf("/");
        fileName = fileName.substring(idx + 1);
        return fileName;
    }

    /**
     * 根据给定的大小，把图片大小压缩到要求长宽中
     * 
     * @param image
     * @param kb
     * @return Bitmap
     */
    private Bitmap compressImage(Bitmap image, int kb) {

        // A null bitmap is replaced by the launcher icon and returned unscaled.
        if (image == null) {
            image = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher);
        } else {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // 质量压缩方法，这里85表示压缩质量，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, 85, baos);

            // 得到压缩比例
            float ratio = (float) Math.sqrt((float) (kb * 1024)
                    / baos.toByteArray().length);
            // 根据压缩比例设置图片大小
            Matrix matrix = new Matrix();
            // Worked example with kb 32: the limit is 32768 bytes. A first encoding of 131072
            // bytes gives ratio sqrt(0.25) = 0.5, which halves width and height and cuts the area
            // to a quarter. A first encoding below the limit gives a ratio above 1 and enlarges
            // the image.
            matrix.setScale(ratio, ratio);
            image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                    image.getHeight(), matrix, true);
            baos.reset();// 重置输出流
            // 把按比例缩放的图像目标输出流中
            image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            // 质量压缩
            while (baos.toByteArray().length > (kb * 1024)) {
                // Each pass scales both sides by 0.9, about 81 percent of the area, and
                // re-encodes. The loop ends only once the JPEG is at most kb * 1024 bytes.
                matrix.setScale(0.9f, 0.9f);
                // 不断缩小图片，按比例，直到图像大小<=所需大小
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                        image.getHeight(), matrix, true);
                baos.reset(); // 重置输出流
                image.compress(Bitmap.CompressFormat.JPEG, 85, baos);
            }
        }
        // Returns the scaled bitmap, not the encoded bytes, so callers encode it again when they
        // save it.
        return image;
    }

    /**
     * 将Bitmap保存为图片文件
     * 
     * @param dirPath
     * @param bm
     * @return 保存成功：true，失败：false
     */
    private boolean saveBitmap(String dirPath, Bitmap bm) {
        // Recreates the root directory if it is missing. dirPath is the full file path, not a
        // directory.
        File dir = new File(rootFileName);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dirPath);
        if (file.exists())
            file.delete(); // 如果存在则删除
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Returns false only when opening, writing or closing the stream throws. Saved as
            // JPEG at 85, the format compressImage measured against kb.
            bm.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 根据网络路径获取bitmap对象
     * 
     * @param urlpath
     *            网络路径
     * @return Bitmap
     */
    private Bitmap getBitmap(String urlpath) {
        // Connects with default settings and decodes the whole stream. map stays null if an
        // IOException occurs or if BitmapFactory cannot decode the data.
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 下载文件的信息返回
     */
    public interface DownLoadFinishListener {
        /**
         * finish receives a list of file names, onError reports failure and onDownload reports
         * progress as an int.
         */
        public void finish(ArrayList<String> fileNames);

        public void onError();

        public void onDownload(int progress);
    }

}
