package org.renritia.hadas.calendarqueue.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.xml.ws.wsaddressing.W3CEndpointReference;

/**
 * Factory of CalendarQueue instances. createCalendarQueue makes a new instance under the given name and returns the
 * reference that CalendarQueueService.getPort(reference, CalendarQueue.class) reaches it by.
 */
@WebService(name = "CalendarQueues", targetNamespace = "http://calendarqueue.hadas.renritia.org/")
public interface CalendarQueues {

    @WebMethod
    @WebResult(name = "return")
    W3CEndpointReference createCalendarQueue(@WebParam(name = "name") String name);
}
