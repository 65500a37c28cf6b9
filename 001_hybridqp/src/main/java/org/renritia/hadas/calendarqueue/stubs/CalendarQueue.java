package org.renritia.hadas.calendarqueue.stubs;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * One calendar queue: values ordered by timestamp, equal timestamps in insertion order. peekFirst and
 * removeFirst return null when the queue is empty.
 */
@WebService(name = "CalendarQueue", targetNamespace = "http://calendarqueue.hadas.renritia.org/")
public interface CalendarQueue {

    @WebMethod
    @WebResult(name = "return")
    boolean isEmpty();

    @WebMethod
    @WebResult(name = "return")
    String peekFirst();

    @WebMethod
    @WebResult(name = "return")
    String removeFirst();

    @WebMethod
    void insert(@WebParam(name = "value") String value, @WebParam(name = "timestamp") long timestamp);
}
