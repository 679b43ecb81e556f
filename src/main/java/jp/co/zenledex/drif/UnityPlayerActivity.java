/*
 * Subclasses UnityPlayerNativeActivity without adding or overriding anything.
 */
package jp.co.zenledex.drif;

public class UnityPlayerActivity extends UnityPlayerNativeActivity
{

}
