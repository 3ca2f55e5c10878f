/*
 * Empty class with no fields or methods.
 */
package hy.net.hailian.domain;

public class AppInfo {
}
