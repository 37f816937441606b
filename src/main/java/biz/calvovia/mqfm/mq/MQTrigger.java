package biz.calvovia.mqfm.mq;

import biz.calvovia.mqfm.objects.Constants;
import biz.calvovia.mqfm.objects.MQFMException;

/**
 * The MQTMC2 trigger message that a trigger monitor passes as the one argument: fixed-width text
 * of StrucId 4 ("TMC "), Version 4, QName 48, ProcessName 48, TriggerData 64, ApplType 4,
 * ApplId 256, EnvData 128 and UserData 128 characters (684); version 2 adds QMgrName 48 (732).
 */
public class MQTrigger
{
	private static final int TRIGGER_DATA_OFFSET = 104;
	private static final int USER_DATA_OFFSET = 556;

	private String triggerData;
	private String userData;

	public MQTrigger(String tmc) throws MQFMException
	{
		if (tmc == null || tmc.length() < Constants.MQTMC_V1_LENGTH || !tmc.startsWith("TMC "))
		{
			throw new MQFMException("Not an MQ trigger message: it must start with 'TMC ' and hold at least "
					+ Constants.MQTMC_V1_LENGTH + " characters.");
		}
		this.triggerData = tmc.substring(TRIGGER_DATA_OFFSET, TRIGGER_DATA_OFFSET + 64).trim();
		this.userData = tmc.substring(USER_DATA_OFFSET, USER_DATA_OFFSET + 128).trim();
	}

	public String getTriggerData()
	{
		return this.triggerData;
	}

	public String getUserData()
	{
		return this.userData;
	}
}
