// Stand-in for Guava's Splitter (the fields SplitIterator reads) under an obfuscated merged name; no behaviour.
package model;

public class ModelRunner {
    public Object trimmer;
    public int limit;
}
