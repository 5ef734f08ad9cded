/*
 * Rejects every list, whatever it holds, by always returning false.
 */
package unnamed;

import java.util.List;

class FalseListValidator implements ListValidator {

    @Override
    public boolean validate(List<String> vars) {
        return false;
    }
}
