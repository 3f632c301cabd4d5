/*
 * Converts objects to and from Java serialization bytes in memory. deserialize reads through an
 * ObjectInputStream that checks each class descriptor against isAllowedClass and refuses dynamic
 * proxies. Both methods catch any exception, log it and return null, so callers must check the
 * result for null.
 */
package com.qihoo360.transfer.sdk.core.chainton.nearfield.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;

import beltaza.TransferLog;

/**
 * 对象序列化工具类
 */
public class SerializeUtil {

    /**
     * 将对象进行序列化Byte[]
     */
    public static byte[] serialize(Object obj) {
        byte[] buffer = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            // If obj or anything it references is not Serializable, this throws, and the catch
            // leaves buffer null.
            oos.writeObject(obj);
            buffer = baos.toByteArray();
            baos.close();
            oos.close();
        } catch (Exception e) {
            TransferLog.logInfo("Sericalize", "[serialize][Exception]对象序列化失败。");
        }

        return buffer;
    }

    /**
     * 将byte[]进行反序列化为Object
     */
    public static Object deserialize(byte[] buffer) {
        Object obj = null;
        try {
            // A null buffer throws NullPointerException here, which the catch turns into a null
            // result.
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            // Overriding resolveClass lets each class descriptor read from the stream be vetted
            // before the class is loaded.
            ObjectInputStream ois = new ObjectInputStream(bais) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // The thrown InvalidClassException ends the read, so deserialize returns null.
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "class not allowed");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy classes not allowed");
                }
            };
            obj = ois.readObject();
            bais.close();
            ois.close();
        } catch (Exception e) {
            TransferLog.logInfo("Sericalize", "[unserialize][Exception]" + e);
            TransferLog.logInfo("Sericalize", "[unserialize][Exception]对象反序列化失败。");
        }

        return obj;
    }

    // 仅允许SDK自身类型及java.lang/java.util中的基础类型（含其数组）
    private static boolean isAllowedClass(String name) {
        // Array names use JVM descriptors: each leading '[' is one dimension, followed by a
        // one-letter primitive code or L<class>;.
        String n = name;
        if (n.startsWith("[")) {
            while (n.startsWith("[")) {
                n = n.substring(1);
            }
            // A single remaining character is a primitive element type, so for example [[I
            // (int[][]) is allowed.
            if (n.length() == 1) {
                return true;
            }
            // Unwraps, for example, [Ljava.lang.String; to java.lang.String so the element type
            // goes through the same prefix checks.
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        // This runs before the broader java.lang. check, which would otherwise let these packages
        // through.
        if (n.startsWith("java.lang.reflect.") || n.startsWith("java.lang.invoke.")) {
            return false;
        }
        // Accepts only names under java.lang., java.util. or the SDK package tree; for example,
        // java.io.File is rejected.
        return n.startsWith("java.lang.") || n.startsWith("java.util.")
                || n.startsWith("com.qihoo360.transfer.sdk.");
    }
}
