/*
 * Reports whether a path exists; any exception, such as from a null path, gives false.
 */
package com.obdanex.education.utils;

import java.io.File;

public class FileUtil {

    //判断文件是否存在
    public static boolean fileIsExists(String path) {
        try {
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }
}
