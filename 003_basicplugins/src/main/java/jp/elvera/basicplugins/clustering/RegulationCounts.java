package jp.elvera.basicplugins.clustering;

/**
 * Each accessor locks this separately. A get followed by a set is not atomic, so callers that
 * update a count must hold the instance lock across both calls.
 */
class RegulationCounts {
    /**
     * All fields start at zero until a setter is called.
     */
    private int sampleCount;
    private int geneCount;
    private float threshold;
    private volatile int upCount;
    private volatile int downCount;

    /**
     * @return the sampleCount
     */
    public synchronized int getSampleCount() {
        return sampleCount;
    }

    /**
     * @param sampleCount the sampleCount to set
     */
    public synchronized void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    /**
     * @return the geneCount
     */
    public synchronized int getGeneCount() {
        return geneCount;
    }

    /**
     * @param geneCount the geneCount to set
     */
    public synchronized void setGeneCount(int geneCount) {
        this.geneCount = geneCount;
    }

    /**
     * @return the threshold
     */
    public synchronized float getThreshold() {
        return threshold;
    }

    /**
     * @param threshold the threshold to set
     */
    public synchronized void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * @return the upCount
     */
    public synchronized int getUpCount() {
        return upCount;
    }

    /**
     * @param upCount the upCount to set
     */
    public synchronized void setUpCount(int upCount) {
        this.upCount = upCount;
    }

    /**
     * @return the downCount
     */
    public synchronized int getDownCount() {
        return downCount;
    }

    /**
     * @param downCount the downCount to set
     */
    public synchronized void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    
}
