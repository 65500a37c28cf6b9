package org.renritia.hadas.hybridqp;

import java.util.Set;

/**
 * EAR'S DATA
 * 
 *
 * @param <V> Datatype used to store the data.
 * @param <H> Datatype used to represent a node of the QEP.
 */
public class EarData<V, H> {
    
    /**
     * THE SHARED DATA
     */
    protected Set<V> shared;
    
    /**
     * THE ISOLATED DATA
     */
    protected Set<V> isolated;
    
    /**
     * THE EAR
     */
    protected H ear;
    
    /**
     * THE CONSUMERS OF THE EAR
     */
    protected Set<H> consumers;

    /**
     * Keeps the caller's sets by reference, not copies, so later changes to them show through
     * here.
     */
    public EarData(H ear, Set<H> consumers, Set<V> isolated, Set<V> shared) {
        this.ear = ear;
        this.consumers = consumers;
        this.isolated = isolated;
        this.shared = shared;
    }

}
