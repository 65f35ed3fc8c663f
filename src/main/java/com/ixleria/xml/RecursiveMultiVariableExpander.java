package com.ixleria.xml;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.digester.substitution.MultiVariableExpander;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

// Expands variables repeatedly until the result no longer contains any variable references

public class RecursiveMultiVariableExpander extends MultiVariableExpander {
    private static Log log = LogFactory.getLog("com.ixleria.xml.RecursiveMultiVariableExpander");

    /**
     * Repeats whole passes while the output still holds var + "{", so a value may refer to other
     * variables. With var "$", a = "${b}" and b = "x", "${a}" becomes "${b}" and then "x". Each
     * pass resolves one more level, so more passes than there are variables mean that a value
     * refers back to itself, and an IllegalArgumentException is thrown.
     */
    public String expand(String source, String var, Map variables) {
        String varStart = var + "{";
        String intermediateResult = doExpand(source, var, variables);
        for (int pass = 0; intermediateResult.indexOf(varStart) > -1; pass++) {
            if (pass > variables.size())
                throw new IllegalArgumentException("variables refer to themselves: " + source);
            intermediateResult = doExpand(intermediateResult, var, variables);
        }
        return intermediateResult;
    }

    public String doExpand(String source, String var, Map variables) {
        String startVar = var + "{";
        int startVarLength = startVar.length();
        int i = 0;
        // Each search resumes at i, which is moved past the inserted value, so within one pass a
        // value is not rescanned.
        for (i = source.indexOf(startVar, i); i != -1; i = source.indexOf(startVar, i)) {
            if (i + startVarLength > source.length()) {
                throw new IllegalArgumentException("var expression starts at end of string");
            }
            // The name runs to the first '}', so names cannot contain '}'. An opening with no
            // closing brace throws.
            int j = source.indexOf("}", i + startVarLength);
            if (j == -1) {
                throw new IllegalArgumentException("var expression starts but does not end");
            }
            String varName = source.substring(i + startVarLength, j);
            Object value = variables.get(varName);
            // An undefined name becomes the empty string instead of failing. At trace level every
            // variable is listed, with values of keys containing "password" masked.
            if (value == null) {
                log.warn("Parameter [" + varName + "] is not defined. Defaulting to empty string.");
                value = "";
                if (log.isTraceEnabled()) {
                    Set ks = variables.keySet();
                    Iterator iterator = ks.iterator();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        String valueD = (String) variables.get(key);
                        if (key.indexOf("password") > -1) valueD = "PASSWORD NOT DISPLAYED";
                        log.trace("   - " + key + " = " + valueD);
                    }
                }
            }
            String val = value.toString();
            source = source.substring(0, i) + val + source.substring(j + 1);
            i += val.length();
        }
        return source;
    }
}
