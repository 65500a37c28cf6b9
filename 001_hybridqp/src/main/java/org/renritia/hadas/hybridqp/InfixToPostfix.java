/*
 * Turns a whitespace-separated join expression into postfix order and then into a tree of
 * SimpleNode objects, with JOIN as the only operator. convertToPostfix keeps pending operators and
 * open parentheses on a stack. createTreeFromPostfixExp reads that output back, pushing a leaf for
 * each operand and replacing the top two entries with a JOIN node for each operator.
 */
package org.renritia.hadas.hybridqp;

import java.util.ArrayList;
import java.util.Stack;
import java.util.StringTokenizer;

public class InfixToPostfix
{
    /**
     * Any token not listed here, parentheses included, counts as an operand for isOperand.
     */
    private static String operatorStrings [] = {"JOIN"};
    private ArrayList<String> operators = new ArrayList<String>();
    
    public InfixToPostfix()
    {
        for (String op : operatorStrings)
            operators.add(op);
    }
    
    public String convertToPostfix(String infixExpr)
    {
        // StringTokenizer splits only on whitespace, so parentheses must stand apart: "(a" is read
        // as a single operand token.
        StringTokenizer tokenizer = new StringTokenizer(infixExpr);
        Stack<String> stack = new Stack<String>();
        StringBuilder out = new StringBuilder(infixExpr.length());

        while (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();

            if (isOperator(token))
            {
                // Example: "a JOIN b JOIN c" gives "a b JOIN c JOIN ", because the second JOIN
                // first pops the first one; "a JOIN ( b JOIN c )" gives "a b c JOIN JOIN ".
                while (!stack.isEmpty() && !stack.peek().equals("(") && operatorGreaterOrEqual(stack.peek(), token))
                    out.append(stack.pop() + " ");
                
                stack.push(token);
            }
            else if (token.equals("("))
                stack.push(token);
            else if (token.equals(")"))
            {
                while (!stack.isEmpty() && !stack.peek().equals("("))
                    out.append(stack.pop() + " ");

                if (!stack.isEmpty())
                    stack.pop();
                else if (isOperand(token))
                    out.append(token + " ");
            }
            else if (isOperand(token))
                out.append(token + " ");
        }

        while (!stack.empty())
            out.append(stack.pop() + " ");

        return out.toString();
    }
    
    public boolean isOperator(String str) 
    {
        return operators.contains(str);
    }

    public boolean isOperand(String str) 
    {
        return !operators.contains(str);
    }
    
    /**
     * Returns true for any pair, so an operator already on the stack is popped before a new one is
     * pushed, which groups chains from the left.
     */
    private boolean operatorGreaterOrEqual(String op1, String op2)
    {
        return true;
    }
    
    public SimpleNode createTreeFromPostfixExp(String postfixExpr)
    {
        StringTokenizer tokenizer = new StringTokenizer(postfixExpr);
        Stack<SimpleNode> stack = new Stack<SimpleNode>();
        String token;
        SimpleNode operand1, operand2;
        SimpleNode newNode;
        
        while (tokenizer.hasMoreTokens())
        {
            token = tokenizer.nextToken();

            if (isOperand(token))
            {
                newNode = new SimpleNode(token);
                stack.push(newNode);
            }
            else if (isOperator(token))
            {
                if (token.equals("JOIN"))
                {
                    // The first pop is the later operand, so in "a b JOIN" b becomes the first
                    // child and a the second; fewer than two entries make pop throw
                    // EmptyStackException.
                    operand1 = stack.pop();
                    operand2 = stack.pop();
                    
                    newNode = createJoinNode(operand1, operand2);
                    stack.push(newNode);
                }
            }
        }
        
        // An empty expression leaves the stack empty and this pop throws; any entries below the
        // top are dropped.
        return stack.pop();
    }
    
    private SimpleNode createJoinNode(SimpleNode leftNode, SimpleNode rightNode)
    {
        SimpleNode joinNode = new SimpleNode("JOIN");
        
        joinNode.addChild(leftNode);
        joinNode.addChild(rightNode);
        
        return joinNode;
    }
}
