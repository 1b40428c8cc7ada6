/*
 * Lists the outcome values of a version and compatibility check, from no updates through reminders
 * and mandatory blocks to error kinds.
 */
package com.bt.mnie.btwificonfig;

public enum CheckerEnum {
	NoUpdates, VersionUpdateReminder, UpdateMandatory, OSDeprecatedReminder, OSDeprecatedMandatory, SpecificOSNotSupportedMandatory, OSNotSupported, DeviceNotSupported, ErrorInvalidJSON, JSONLogicError, ErrorConnection, ErrorNoContext, ErrorVersionNumberNotFound, ErrorUnknown
}
