/*
 * Holds a stack of strings, created empty with each object.
 */
package fenrovan.com.onisplus.control;

import java.util.Stack;

public class Calculate {

    Stack<String> stack = new Stack<>();

    public Calculate() {

    }

}
