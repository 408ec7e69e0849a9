// Stand-in for MaterialShowcaseView (deano2390, 1.3.7): not the real library, which no registry here serves.
package uk.co.deanwild.materialshowcaseview;

public class ShowcaseConfig {
    long delay;

    public void setDelay(long delay) {
        this.delay = delay;
    }
}
