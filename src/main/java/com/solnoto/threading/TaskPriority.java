package com.solnoto.threading;

/**
 * Task priority levels; a higher weight runs first.
 */
public enum TaskPriority {
    CRITICAL(2),
    NORMAL(1);

    private final int weight;

    TaskPriority(int weight) {
        this.weight = weight;
    }

    public int getWeight() {
        return weight;
    }
}
