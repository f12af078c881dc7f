/*
 * Scheduled job entry point that ignores its context and parameters and hands all of the work to
 * ParttimeTaskHelper.executeEndEffectTask each time the scheduler runs it.
 */
package kd.hr.hers.formplugin.web.parttime;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.exception.KDException;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hers.business.parttime.task.ParttimeTaskHelper;

/**
 * 生命期间提前截止
 */
public class ParttimeEndEffectTask extends AbstractTask {

    @Override
    public void execute(RequestContext context, Map<String, Object> params)
        throws KDException {  
        
        ParttimeTaskHelper.executeEndEffectTask();
        
    }

}
