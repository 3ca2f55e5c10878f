/*
 * Empty class with no fields or methods.
 */
package hy.net.hailian.util;

public class RequestUtil {
}
