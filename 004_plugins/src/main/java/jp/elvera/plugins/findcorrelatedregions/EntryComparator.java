/*
 * Orders biological entries by parsing their names into parts split on ':', '-', '(' and ')'. It
 * compares by chromosome, then start, then end, then part count, then a fourth part. Numeric parts
 * compare as numbers, so "chr2:5-9" comes before "chr10:1-3".
 */
package jp.elvera.plugins.findcorrelatedregions;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Pattern;

import jp.elvera.framework.model.IBiologicalEntry;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

class EntryComparator implements Comparator {

    /**
     * Tie-breaking chain, each step reached only when every earlier part is equal. For
     * "chr1:100-200(+)" the parts are ["chr1","100","200","+"].
     */
    public int compareEntries(IBiologicalEntry l, IBiologicalEntry r) {
        //orders by chromosome, then by the following name parts,
        // numerically where both parts are numbers
        String[] leftItems = splitName(l.getName());
        String[] rightItems = splitName(r.getName());
        // A name with fewer than three parts, including a null name, compares equal to anything.
        if(leftItems.length < 3 || rightItems.length < 3){
            return 0;
        }

        String leftChromosome =
            StringUtils.remove(leftItems[0], "chr");
        String rightChromosome =
            StringUtils.remove(rightItems[0], "chr");
        // "chr" is stripped first, so "chr2" against "chr10" compares 2 with 10 numerically.
        if(!leftChromosome.equals(rightChromosome)){
            return compareTokens(leftChromosome,rightChromosome);
        }

        String leftStart = leftItems[1];
        String rightStart = rightItems[1];
        if(!leftStart.equals(rightStart)){
            return compareTokens(leftStart,rightStart);
        }

        String leftEnd = leftItems[2];
        String rightEnd = rightItems[2];
        if(!leftEnd.equals(rightEnd)){
            return compareTokens(leftEnd,rightEnd);
        }

        // The shorter part list sorts first, so "chr1:100-200" precedes "chr1:100-200(+)".
        if(leftItems.length != rightItems.length){
            return leftItems.length < rightItems.length ? -1 : 1;
        }

        // Only a fourth part is compared, as plain text; any parts beyond it are ignored.
        if(leftItems.length == 4){
            return leftItems[3].compareTo(rightItems[3]);
        }
        return 0;
    }

    private String[] splitName(String name){
        if(name == null){
            return new String[0];
        }
        List names = new ArrayList();
        final Scanner scanner = new Scanner(name);
        // Empty tokens from adjacent delimiters, such as the one between "200" and "(+", are
        // dropped.
        scanner.useDelimiter(Pattern.compile(":|-|\\(|\\)"));
        while(scanner.hasNext()){
            final String term = scanner.next();
            if(!StringUtils.isEmpty(term)){
                names.add(term);
            }
        }

        return (String[]) names.toArray(new String[0]);
    }

    private int compareTokens(String leftValue, String rightValue){
        // Numeric comparison is used only when both tokens are numbers; otherwise "10" against
        // "9a" falls back to text order, where "10" comes first.
        if(NumberUtils.isNumber(leftValue) && NumberUtils.isNumber(rightValue)){
            return Integer.valueOf(leftValue).compareTo(
                Integer.valueOf(rightValue));
        }else{
            return leftValue.compareTo(rightValue);
        }
    }


    /**
     * The raw Comparator entry point; both arguments must be IBiologicalEntry or the cast throws
     * ClassCastException.
     */
    @Override
    public int compare(Object leftO, Object rightO) {
        return compareEntries((IBiologicalEntry)leftO, (IBiologicalEntry)rightO);
    }

}
