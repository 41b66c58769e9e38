package ru.rp5.rp5weatherhorizontal.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.rp5.rp5weatherhorizontal.utils.Helper;

public class RequestDecoder {

    public static String What(String encode){
        StringBuilder builder = new StringBuilder();
        if(encode == null) return "";
        // Input is reversed, split into 683-character chunks, each chunk decoded on its own, and
        // each result reversed back before joining.
        StringBuilder sBuilder = new StringBuilder(encode).reverse();
        encode = sBuilder.toString().replaceAll("(.{683})","$1|");
        for(String str:encode.split("\\|")){
            String tmp = "";
            try{
                tmp = Helper.DrawImage(str);
            }catch (Exception ignored){}
            builder.append(new StringBuilder(tmp).reverse().toString());
        }
        return builder.toString();
    }

    public static String Yoda(String encode){
        StringBuilder builder = new StringBuilder();
        // Uses 512-character chunks; the whole result is reversed and all '=' are removed.
        encode = encode.replaceAll("(.{512})","$1|");
        for(String str:encode.split("\\|")){
            builder.append(Helper.ReDrawImage(new StringBuilder(str).reverse().toString().getBytes()));
        }
        return builder.reverse().toString().replaceAll("=","").trim();
    }

    /**
     * Returns the lowercase hex MD5 of the default-charset bytes, always 32 characters, or an
     * empty string if MD5 is unavailable.
     */
    public static String KungFu(String encode){
        try {
            MessageDigest crypt = MessageDigest.getInstance("MD5");
            crypt.update(encode.getBytes());
            byte[] md5 = crypt.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte a : md5)
            {
                String h = Integer.toHexString(0xFF & a);
                while (h.length()<2) h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) { return ""; }
    }

}
