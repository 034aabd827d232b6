package com.evtemex.io;

import java.io.File;

/**
 * Path相关的工具类。
 * <p/>
 * <p>
 * 这里能处理不同OS下的Path，但你要注意每个OS的Path语法。
 * </p>
 * 
 */
public class PathUtils {

    /**
     * The current directory
     */
    public static final String CURRENT_DIR = Character.toString('.');

    /**
     * The Unix separator character.
     */
    private static final char UNIX_SEPARATOR = '/';

    /**
     * The Windows separator character.
     */
    private static final char WINDOWS_SEPARATOR = '\\';

    /**
     * The system separator character.
     */
    private static final char SYSTEM_SEPARATOR = File.separatorChar;

    /**
     * The separator character that is the opposite of the system separator.
     */
    private static char separator;

    static {
        // Holds the separator opposite to the platform one: '\\' on Unix-like systems and '/' on
        // Windows.
        if (PathUtils.isSystemWindows() != true) {
            separator = WINDOWS_SEPARATOR;
        } else {
            separator = UNIX_SEPARATOR;
        }
    }

    /**
     * 判断系统是否windows
     * 
     * @return boolean
     */
    static boolean isSystemWindows() {
        // File.separatorChar is '\\' only on Windows.
        return SYSTEM_SEPARATOR == WINDOWS_SEPARATOR;
    }

    /**
     * 检查字符是否分隔符号
     * 
     * @param ch
     *            字符
     * @return 判断结果
     */
    private static boolean isSeparator(char ch) {
        return ch == UNIX_SEPARATOR || ch == WINDOWS_SEPARATOR;
    }

    /**
     * 获取path中最后一个分隔符的位置
     * 
     * @param path
     *            路径
     * @return 位置，没有分隔符或path为null时返回-1
     */
    public static int lastIndexOfSeparator(String path) {
        if (null == path) {
            return -1;
        }
        // Both separators count whatever the OS is, so "a\\b/c" gives 3.
        return Math.max(path.lastIndexOf(UNIX_SEPARATOR), path.lastIndexOf(WINDOWS_SEPARATOR));
    }

    /**
     * 检查path的前缀长度
     * 
     * <pre>
     * NEWSTYLE(NTFS or HPFS) prefix = "[driver:]/"
     * OLDSTYLE(FAT) prefix = "[driver:][/]"
     * Special prefix = "//" for DOS or UNC ,
     * Special prefix = "~/" for user 's home folder path.
     * </pre>
     * 
     * @param path
     *            路径
     * @return 位置，非法path返回-1
     */
    public static int getPrefixLength(final String path) {
        // Results: "~" gives 2, "~user" gives 6, "~user/x" gives 6, "C:" gives 2, "C:/x" gives 3,
        // "//srv/x" gives 6, "/x" gives 1, "x" gives 0, and ":x" or "1:" gives -1.
        if (path == null) {
            return -1;
        }

        int prefixLen = 0;

        int pathLen = path.length();
        if (pathLen == 0) {
            return 0;
        }

        char firstChar = path.charAt(prefixLen);
        if (firstChar == ':') {
            // not allow start with colon
            return -1;
        }

        // "~" yields 2, one past its length. That tells getPrefix to append '/'.
        if (pathLen == 1) {
            if (firstChar == '~') {
                prefixLen += 2;
            } else if (isSeparator(firstChar)) {
                // posix mode
                prefixLen += 1;
            }
            return prefixLen;
        }

        // home folder prefix : ~ or ~user
        if (firstChar == '~') {
            int unixPos = path.indexOf(UNIX_SEPARATOR, 1);
            int windowsPos = path.indexOf(WINDOWS_SEPARATOR, 1);
            if (unixPos == -1 && windowsPos == -1) {
                // With no separator, the prefix is one longer than the path, e.g. "~user" yields
                // 6.
                prefixLen += pathLen + 1;
            } else {
                // If only one separator kind was found, both indexes are set to it so that min
                // ignores the -1.
                if (unixPos == -1) {
                    unixPos = windowsPos;
                }
                if (windowsPos == -1) {
                    windowsPos = unixPos;
                }
                prefixLen += Math.min(unixPos, windowsPos) + 1;
            }
            return prefixLen;
        }

        // normal prefix :
        // specials only thinking about "\" and windows archs
        char secondChar = path.charAt(prefixLen + 1);
        // check drive prefix
        if (secondChar == ':') {
            // dos report :
            char ch = Character.toUpperCase(firstChar);
            if (ch >= 'A' && ch <= 'Z') {

                prefixLen = 2;

                if (pathLen != prefixLen && isSeparator(path.charAt(prefixLen))) {
                    prefixLen += 1;
                }
                return prefixLen;
            } else {
                return -1;
            }
        }

        // check UNC Server Prefix
        if (isSeparator(firstChar) && isSeparator(secondChar)) {
            // dos uses "//" or "\\" to reprent special dir
            // includes or windows unc paths

            int unixPos = path.indexOf(UNIX_SEPARATOR, prefixLen + 2);
            int windowsPos = path.indexOf(WINDOWS_SEPARATOR, prefixLen + 2);
            // A UNC prefix needs a server name followed by a separator. "//srv" and "///x" are
            // rejected.
            if ((unixPos == -1 && windowsPos == -1) || (unixPos == prefixLen + 2) || (windowsPos == prefixLen + 2)) {
                // unc only have server name
                // reject -- ://server or \\server
                // reject -- server:// or server\\
                return -1;
            }

            if (unixPos == -1) {
                unixPos = windowsPos;
            }
            if (windowsPos == -1) {
                windowsPos = unixPos;
            }

            prefixLen = Math.min(unixPos, windowsPos) + 1;
            return prefixLen;
        }

        // path on a case like : /dir1 or \dir1
        if (isSeparator(firstChar)) {
            return 1;
        } else {
            return 0;
        }

    }

    /**
     * 获取path中到最后一个分隔符为止的部分（前缀加目录部分）。
     * 
     * @param path
     *            路径信息
     * @param addSlash
     *            是否保留末尾的分隔符
     * 
     * @return 非法path时返回null
     */
    private static String doGetFullPath(String path, boolean addSlash) {
        if (null == path) {
            return null;
        }

        int prefix = PathUtils.getPrefixLength(path);
        if (prefix < 0) {
            return null;
        }

        // The whole path is prefix. With addSlash set, "~" becomes "~/".
        if (prefix >= path.length()) {
            return addSlash == true ? PathUtils.getPrefix(path) : path;
        }

        final int index = PathUtils.lastIndexOfSeparator(path);
        if (index < 0) {
            // With no separator the result is just the drive part, e.g. "C:x" gives "C:" and "abc"
            // gives "".
            return path.substring(0, prefix);
        }

        int end = index + (addSlash ? 1 : 0);
        // A path like "/abc" has its last separator at 0. Keeping one character keeps the root "/"
        // instead of returning "".
        if (end == 0) {
            end++;
        }
        return path.substring(0, end);
    }

    /**
     * 获取这个path的前缀部分，比如（"C:/" 或者 "~/" 或者 "/"）。
     * 前缀为 "~" 或 "~user" 而没有分隔符时，在末尾补上 '/'。
     * 
     * @param path
     *            路径信息
     * @return 前缀，非法path时返回null (eg : ":wind")
     */
    public static String getPrefix(String path) {
        // "C:/dir/f" gives "C:/". "~user" gives "~user/", because a tilde prefix longer than the
        // path means the separator has to be appended.
        if (path != null) {
            int prefix = getPrefixLength(path);
            if (prefix >= 0) {
                return prefix > path.length() ? path + '/' : path.substring(0, prefix);
            }
        }
        return null;
    }

    /**
     * 获取path中的目录部分，不含末尾的分隔符
     * 
     * @param pathname
     *            路径
     * @return 目录部分，非法path时返回null
     */
    public static String getFullPathNoEndSeparator(String pathname) {
        return doGetFullPath(pathname, false);
    }

    /**
     * 获取path最后方的name信息，包括后缀
     * 
     * @param filename
     *            路径信息
     * @return 路径对应的文件名
     */
    public static String getName(String filename) {
        if (null == filename) {
            return null;
        } else {
            int index = PathUtils.lastIndexOfSeparator(filename);
            // With no separator, index is -1 and the whole string is returned. A trailing
            // separator gives "".
            return filename.substring(index + 1);
        }
    }

}
