/*
 * Builds a device fingerprint by hashing hardware and installation traits read from Android system
 * services, /proc/meminfo, storage statistics and a shell probe for su. getUniqueId first logs
 * each trait. It then checks three stored flags to decide whether the Android ID, the root result
 * and a persisted random code take part; a trait whose flag is off contributes an empty string.
 * IMEI, rounded RAM, external storage bytes, screen size, model, hardware name and processor count
 * always feed in. The joined string goes through UUID.nameUUIDFromBytes, so identical inputs give
 * the same UUID string on every call.
 */
package base;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.garvotor.epassbase.log.LogUtil;
import com.garvotor.epassbase.sp.SPUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.UUID;

public class DeviceInfo {

    public static final DeviceInfo instance = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return instance;
    }



    public String getUniqueId(Context context){
        LogUtil.getInstance().d("是否su："+isRooted());
        String androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        LogUtil.getInstance().d("唯一标识："+androidId);
        LogUtil.getInstance().d("判断是否重装的随机码："+getRandomNumber(context));
        LogUtil.getInstance().d("手机Ram："+getTotalMemory(context));
        LogUtil.getInstance().d("手机SD存储："+getExternalStorageSize()/1024/1024);
        LogUtil.getInstance().d("手机型号："+Build.MODEL);
        LogUtil.getInstance().d("手机IMEI："+getImei(context));
        LogUtil.getInstance().d("手机CPU："+Build.HARDWARE);
        LogUtil.getInstance().d("手机CPU核心数："+Runtime.getRuntime().availableProcessors());
        LogUtil.getInstance().d("手机手机屏幕信息："+getScreenInfo(context));

        // Each flag defaults to false when nothing is stored, which drops the matching trait from
        // the hash input.
        boolean isCheckBrushMachine = (boolean) SPUtils.get(context, "bambooclound_is_check_bm", false);
        boolean isCheckRoot = (boolean) SPUtils.get(context, "bambooclound_is_check_root", false);
        boolean isCheckReinstall = (boolean) SPUtils.get(context, "bambooclound_is_check_reinstall", false);

        if (isCheckBrushMachine) {
            LogUtil.getInstance().d("已检测是否刷机");
        } else {
            androidId = "";
        }

        String rootFlag = "";
        if (isCheckRoot) {
            LogUtil.getInstance().d("已检测是否越狱");
            rootFlag = isRooted()+"";
        } else {
            rootFlag = "";
        }

        String randomNumber = "";
        if (isCheckReinstall) {
            LogUtil.getInstance().d("已检测是否重装");
            randomNumber = getRandomNumber(context);
        } else {
            randomNumber = "";
        }

        /**
         *
         * IMEI：手机标识符
         应用标识：每个应用完全不同的标识
         随机码：判断应用是否被重装
         Root：判断手机是否被破解
         内存：判断是否刷机重要依据
         外存：判断是否刷机重要依据
         屏幕信息：判断刷机与否重要依据
         型号：判断唯一标识性
         CPU：判断唯一标识性
         CPU核心数：判断唯一标识性
         *
         */
        UUID deviceUUID = UUID.nameUUIDFromBytes((
                getImei(context)+
                        androidId+//应用唯一标识
                        rootFlag+
                        randomNumber+
                        getTotalMemory(context)+
                        getExternalStorageSize()+
                        getScreenInfo(context)+
                        Build.MODEL+
                        Build.HARDWARE+
                        Runtime.getRuntime().availableProcessors()


                ).getBytes());
        // nameUUIDFromBytes gives a version 3, MD5-based UUID of the traits joined without
        // separators, encoded with the platform default charset.
        LogUtil.getInstance().d("最后的设备指纹为："+deviceUUID.toString());
        return deviceUUID.toString();
    }



    /**
     *
     * Description : 获取ram总内存，单位GB
     *
     */
    public static String getTotalMemory(Context context) {
        // Stays null if the file can't be read or parsed, which leads to a result of "0GB".
        String strRam = null;
        String path = "/proc/meminfo";

        try {
            FileReader fr = new FileReader(path);  //文件读取
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            // Takes the second whitespace-separated token of the first line, which is the MemTotal
            // figure in kB.
            strRam = localBufferedReader.readLine().split("\\s+")[1];//MemTotal:  1849864 kB

            localBufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        float ram = 0.0f;
        if (strRam != null) {
            //1024 * 1024
            ram = Float.valueOf(strRam) / 1048576;//内存信息为KB,需要除于1024得到MB，再除于1024得到GB
        }
        //获取到的内存值不是整数GB，向上取最相近的整数
        int decimal = (int) Math.ceil(ram);//把当前4.67(GB)进一法转换为5

        // Worked example: 1849864 kB / 1048576 is about 1.76, which rounds up to "2GB".
        return decimal + "GB";
    }

    /**
     * 获取随机码，用于判断是否重装
     * @param context 上下文
     * @return  随机码
     */
    public final String getRandomNumber(Context context) {
        // The literal "default" marks that nothing is stored. The first call generates and stores
        // a 10-character code, and later calls return that code until the stored value is gone.
        String randomNumber = (String) SPUtils.get(context, "bambooclound_app_random_number", "default");
        if ("default".equals(randomNumber)) {
            randomNumber = RandomUtil.randomString(10);
            SPUtils.put(context, "bambooclound_app_random_number", randomNumber);
        }
        return randomNumber;
    }

    /**
     * 判断 user 是否为 root 用户
     */
    public final boolean isRooted() {
        Process process = null;
        try {
            // Any output line from "which su" counts as rooted. A failure to start or read the
            // process counts as not rooted, and the finally block destroys the process in every
            // case.
            process = Runtime.getRuntime().exec(new String[]{"which", "su"});
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (in.readLine() != null)
                return true;
            else
                return false;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * 外存大小
     */
    public final long getStorageSize(String path) {
        StatFs fs = new StatFs(path);
        fs.restat(path);
        // Casting to long before multiplying keeps large volumes from overflowing int.
        return (long) fs.getBlockCount() * fs.getBlockSize();
    }

    /**
     * 扩展存储总大小，未挂载时为0
     */
    public final long getExternalStorageSize() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return getStorageSize(Environment.getExternalStorageDirectory().toString());
        } else {
            return 0;
        }
    }

    /**
     * 从设备获取到屏幕宽和高,获取到对角线的尺寸
     */
    public final String getScreenInfo(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 宽
        int height = dm.heightPixels; // 高
        float xdpi = dm.xdpi;           // 屏幕水平方向每英寸的物理像素
        float ydpi = dm.ydpi;           // 屏幕垂直方向每英寸的物理像素
        // Physical width and height in inches come from pixels divided by dpi on each axis:
        // 1080x1920 at 440 dpi gives about 2.45 and 4.36 inches, for a diagonal near 5.01.
        float diagonalInches = (float) Math.sqrt((width / xdpi * (width / xdpi))
                + (height / ydpi * (height / ydpi)));
        LogUtil.getInstance().d("物理分辨率：" + "w:" + width + ",h:" + height);
        LogUtil.getInstance().d("屏幕尺寸:" + diagonalInches);

        // The result looks like "1080-1920-5.0066", using the default string form of a float.
        return width+"-" + height + "-" + diagonalInches;
    }



    /**
     * 获取 IMEI 序列号
     */
    public final String getImei(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = telephonyManager.getDeviceId();
            // Both a null device ID and any exception, such as a missing phone-state permission,
            // yield an empty string, so the fingerprint can still be built.
            return imei == null ? "" : imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
