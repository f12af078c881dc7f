/*
 * Scheduled task whose run simply calls ParttimeTaskHelper.executeEffectTask, ignoring the passed
 * context and parameters.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hers.business.parttime.task.ParttimeTaskHelper;

/**
 * @description    兼职生效任务
 */
public class ParttimeEffectTask extends AbstractTask {

	private static final Log logger = LogFactory.getLog(ParttimeEffectTask.class);

	@Override
	public void execute(RequestContext context, Map<String, Object> params) throws KDException {
		// All of the effect logic lives in the helper; this task is only the scheduler entry
		// point.
		ParttimeTaskHelper.executeEffectTask();
	}

}
