/*
 * Stand-in for the Umeng update SDK, which no registry serves: the description of a newer version,
 * which SettingActivity only passes back to showUpdateDialog.
 */
package com.umeng.update;

import java.io.Serializable;

public class UpdateResponse implements Serializable {
}
