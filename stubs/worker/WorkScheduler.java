// Stand-in for Datatransport's WorkScheduler.
package worker;

public interface WorkScheduler {
}
