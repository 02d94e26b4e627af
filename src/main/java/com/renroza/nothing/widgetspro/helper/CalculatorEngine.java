package com.renroza.nothing.widgetspro.helper;

/**
 * Holds one pending binary operation as three strings (left operand, operator, right operand);
 * expression is their concatenation and is what the display shows.
 */
public class CalculatorEngine {
    private String expression = "";
    private String currentInput = "";
    private String previousInput = "";
    private String operator = "";
    /**
     * While true, the next digit replaces currentInput instead of appending to it; set after an
     * operator is chosen and after a result.
     */
    private boolean isNewOperation = true;
    
    public void inputNumber(String number) {
        if (isNewOperation) {
            currentInput = "";
            isNewOperation = false;
        }
        
        // Only one decimal point per operand; a point on an empty or "0" operand yields "0.".
        if (number.equals(".")) {
            if (currentInput.isEmpty() || currentInput.equals("0")) {
                currentInput = "0.";
            } else if (!currentInput.contains(".")) {
                currentInput += ".";
            }
        } else {
            // A lone "0" is replaced by a non-zero digit, so "0" then "7" gives "7" rather than
            // "07".
            if (currentInput.equals("0") && !number.equals("0")) {
                currentInput = number;
            } else {
                currentInput += number;
            }
        }
        
        updateExpression();
    }
    
    public void inputOperator(String op) {
        if (currentInput.isEmpty() && !operator.isEmpty() && !previousInput.isEmpty()) {
            // If operator is pressed but currentInput is empty and there is an existing operator and previousInput
            // then just change the operator
            operator = op;
            updateExpression();
            return;
        }
        
        // With no typed operand and nothing pending, the operator press is ignored.
        if (!currentInput.isEmpty()) {
            if (!previousInput.isEmpty() && !operator.isEmpty()) {
                // Calculate if there's already a complete operation
                calculate();
                previousInput = currentInput;
                currentInput = "";
            } else {
                previousInput = currentInput;
                currentInput = "";
            }
            
            operator = op;
            isNewOperation = true;
            updateExpression();
        }
    }
    
    /**
     * Does nothing unless operand, operator and operand are all present. The result replaces
     * currentInput, so a following operator continues from it, while a following digit starts a
     * new number.
     */
    public void calculate() {
        if (previousInput.isEmpty() || currentInput.isEmpty() || operator.isEmpty()) {
            return;
        }
        
        double prev = Double.parseDouble(previousInput);
        double current = Double.parseDouble(currentInput);
        double result = 0;
        
        switch (operator) {
            case "+":
                result = prev + current;
                break;
            case "-":
                result = prev - current;
                break;
            case "×":
                result = prev * current;
                break;
            case "÷":
                // Division by zero leaves the result at 0
                if (current != 0) {
                    result = prev / current;
                }
                break;
            case "%":
                // Java's double remainder keeps the dividend's sign: 7 % 3 = 1, -7 % 3 = -1.
                result = prev % current;
                break;
        }
        
        currentInput = formatResult(result);
        previousInput = "";
        operator = "";
        expression = currentInput;
        isNewOperation = true;
    }
    
    public void clearAll() {
        currentInput = "";
        previousInput = "";
        operator = "";
        expression = "";
        isNewOperation = true;
    }
    
    public void clear() {

        // Backspace acts on the displayed expression and then rebuilds the three parts from what
        // is left. The currentInput branch runs only when expression is empty.
        if (!expression.isEmpty()) {
            
            expression = expression.substring(0, expression.length() - 1);
            // A sign left without its digits goes with them
            if (expression.endsWith("-") && (expression.length() == 1 || "+-×÷%".indexOf(expression.charAt(expression.length() - 2)) >= 0)) {
                expression = expression.substring(0, expression.length() - 1);
            }
            parseExpression();
        } else if (!currentInput.isEmpty()) {

            currentInput = currentInput.substring(0, currentInput.length() - 1);
            if (currentInput.isEmpty()) {
                currentInput = "0";
            }
       
        }
    }
    
    public void toggleSign() {
        if (!currentInput.isEmpty() && !currentInput.equals("0")) {
            if (currentInput.startsWith("-")) {
                currentInput = currentInput.substring(1);
            } else {
                currentInput = "-" + currentInput;
            }
            updateExpression();
        }
    }
    
    public String getDisplayText() {
        if (!expression.isEmpty()) {
            return expression;
        }
        return currentInput.isEmpty() ? "0" : currentInput;
    }
    
    private void updateExpression() {
        expression = "";
        if (!previousInput.isEmpty()) {
            expression = previousInput;
        }
        if (!operator.isEmpty()) {
            expression += operator;
        }
        if (!currentInput.isEmpty()) {
            expression += currentInput;
        }
    }
    
    private String formatResult(double result) {
        // Whole-valued results print without a fraction, e.g. 6.0 becomes "6". Values outside the
        // long range fail this test and keep Double's form, e.g. "1.0E20"; NaN prints "NaN".
        if (result == (long) result) {
            return String.valueOf((long) result);
        } else {
            String resultStr = String.valueOf(result);
            // Remove trailing .0
            if (resultStr.endsWith(".0")) {
                return resultStr.substring(0, resultStr.length() - 2);
            }
            return resultStr;
        }
    }
    
    private void parseExpression() {

        
        if (expression.isEmpty()) {
            currentInput = "0";
            previousInput = "";
            operator = "";
            return;
        }

        int operatorIndex = -1;
        String foundOperator = "";
        
        // Find the last operator in the expression
        for (int i = expression.length() - 1; i >= 0; i--) {
            char c = expression.charAt(i);
            // A minus at the start or right after an operator is a sign, not an operator
            if (c == '-' && (i == 0 || "+-×÷%".indexOf(expression.charAt(i - 1)) >= 0)) {
                continue;
            }
            if (c == '+' || c == '-' || c == '×' || c == '÷' || c == '%') {
                operatorIndex = i;
                foundOperator = String.valueOf(c);

                break;
            }
        }

        if (operatorIndex == -1) {
            // No operator found, so this is just a number
            currentInput = expression;
            previousInput = "";
            operator = "";
        } else if (operatorIndex == expression.length() - 1) {
            // Expression ends with an operator (no current number)
            previousInput = expression.substring(0, operatorIndex);
            operator = foundOperator;
            currentInput = "";
        } else {
            // Normal case: previousInput + operator + currentInput
            previousInput = expression.substring(0, operatorIndex);
            operator = foundOperator;
            currentInput = expression.substring(operatorIndex + 1);
        }

    }
}
