/*
 * Resolves a name through RecoverUtils.resolveSdPath, with calls serialized on the class lock.
 */
package beltaza;

public class StringLookup {
    public static synchronized String lookupText(String templateName) {
        return RecoverUtils.resolveSdPath(templateName);
    }
}
