/*
 * Server side of the Sleep endpoints, created per request. ping answers with the string pong.
 * sleep unwraps the Long wait from OneParameter, passes it to the injected SleepBean and returns
 * the bean's timestamp as the body.
 */
package com.services.sleep;

import com.services.models.OneParameter;
import com.services.sleep.beans.SleepBean;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Consumes;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("Sleep")
@Consumes("application/vnd+jboss-marshalling")
@Produces("application/vnd+jboss-marshalling")
@RequestScoped
public class SleepResource implements ISleepResource {

    @EJB(name = "Sleep")
    private SleepBean bean;

    @Override
    public Response ping() {
        return Response.ok("pong").build();
    }

    @Override
    public Response sleep(final OneParameter parameters) {
        // Any value type other than Long throws ClassCastException here.
        final Long timeToSleep = (Long) parameters.getOne();
        final Long result = bean.sleep(timeToSleep);
        return Response.ok(result).build();
    }

}
