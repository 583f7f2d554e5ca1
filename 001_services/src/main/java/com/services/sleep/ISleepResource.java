/*
 * Contract for the Sleep endpoints: SleepResource implements it on the server, and Main builds a
 * client proxy from it, so both sides exchange marshalled bodies.
 */
package com.services.sleep;

import com.services.models.OneParameter;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

@Path("Sleep")
@Consumes("application/vnd+jboss-marshalling")
@Produces("application/vnd+jboss-marshalling")
public interface ISleepResource {

    @POST
    @Path("ping")
    Response ping();

    @POST
    @Path("sleep")
    Response sleep(final OneParameter parameters);

}
