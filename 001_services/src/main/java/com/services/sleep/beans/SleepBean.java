/*
 * Stateless EJB, run by the container inside a required transaction, that blocks the calling
 * thread for the given milliseconds and returns the wall-clock time after waking.
 */
package com.services.sleep.beans;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

@Stateless(name = "Sleep")
@TransactionAttribute(value = TransactionAttributeType.REQUIRED)
@TransactionManagement(value = TransactionManagementType.CONTAINER)
public class SleepBean {

    public Long sleep(final Long timeToSleep) {
        try {
            System.out.println("Will sleep for " + timeToSleep + "ms.");
            Thread.sleep(timeToSleep);
        } catch (InterruptedException e) {
            // An interrupt is printed and swallowed, so the time is still returned, possibly
            // early.
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }
}
