/*
 * Converts text to and from a Base64 ciphertext by passing UTF-8 bytes and key bytes to
 * CipherEngine. CipherParams carries padding on, with mode 1 for encryption or mode 0 for
 * decryption. The key always comes from the method argument and the key and iv fields are not
 * read. Both directions print any exception and return null.
 */
package base;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCipher {

    public String key = "";
    public String iv = "";
    public boolean hexKey = false;


    public String encrypt(String txt, String key) {
        try {
            CipherParams params = new CipherParams();
            params.padding = true;
            params.mode = 1;

            byte[] keys;
            // hexKey defaults to false, so by default the key string becomes bytes in the platform
            // default charset.
            if (hexKey) {
                keys = HexUtil.hexToBytes(key);
            } else {
                keys = key.getBytes();
            }

            CipherEngine cipher = new CipherEngine();
            cipher.initEncrypt(params, keys);
            byte[] data = cipher.doFinal(params, txt.getBytes("UTF-8"));
            String encode = Base64.getMimeEncoder().encodeToString(data);
            if (encode != null && encode.trim().length() > 0) {
                // The MIME encoder breaks its output into lines ending in \r\n, and this pattern
                // strips that whitespace so the result is one unbroken Base64 string.
                Pattern p = Pattern.compile("\\s*|\t|\r|\n");
                Matcher m = p.matcher(encode);
                encode = m.replaceAll("");
            }
            return encode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public String decrypt(String base64, String key) {
        try {
            //拿到参数对象
            CipherParams params = new CipherParams();
            params.padding = true;
            params.mode = 0;
            byte[] keys;
            if (hexKey) {
                keys = HexUtil.hexToBytes(key);
            } else {
                keys = key.getBytes();
            }
            //初始化加密引擎
            CipherEngine cipher = new CipherEngine();
            //设置解密key
            cipher.initDecrypt(params, keys);
            //需要进行解密的内容
            byte[] data = Base64.getMimeDecoder().decode(base64);
            //解密
            byte[] txtBytes = cipher.doFinal(params, data);

            return new String(txtBytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

}
