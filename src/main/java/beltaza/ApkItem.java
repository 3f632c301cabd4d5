/*
 * A CategoryItem subtype that the transfer list uses to mark the APK category row.
 */
package beltaza;

public class ApkItem extends CategoryItem {
}
