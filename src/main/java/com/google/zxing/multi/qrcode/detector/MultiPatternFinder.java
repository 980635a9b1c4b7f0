/*
 * Scans a binary image for QR finder patterns and groups them into triples, one triple per
 * possible code, so that several codes can be found in one image. findMulti samples rows at a step
 * scaled to the image height. On each row it runs a five-state black/white run counter and passes
 * run counts that the inherited foundPatternCross accepts to handlePossibleCenter, which records
 * centers in superclass state. selectBestPatterns then reads those centers back, sorts them by
 * module size, and keeps triples of similar size whose corners form a near-isosceles right
 * triangle. Each triple is ordered and wrapped in a FinderPatternInfo.
 */
package com.google.zxing.multi.qrcode.detector;

import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.detector.FinderPattern;
import com.google.zxing.qrcode.detector.FinderPatternFinder;
import com.google.zxing.qrcode.detector.FinderPatternInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class MultiPatternFinder
  extends FinderPatternFinder
{
  /**
   * Shared zero-length array that findMulti returns when the triple list ends up empty.
   */
  private static final FinderPatternInfo[] EMPTY_RESULT = new FinderPatternInfo[0];
  
  MultiPatternFinder(BitMatrix image, ResultPointCallback resultPointCallback)
  {
    super(image, resultPointCallback);
  }
  
  /**
   * Groups the possible centers into triples that could form the finder
   * patterns of one QR code.
   */
  private FinderPattern[][] selectBestPatterns()
    throws NotFoundException
  {
    List<FinderPattern> possibleCenters = getPossibleCenters();
    int size = possibleCenters.size();
    // Fewer than three centers cannot make up even one code.
    if (size < 3) {
      throw NotFoundException.getNotFoundInstance();
    }
    // With exactly three centers, the triple is returned without any size or geometry check.
    if (size == 3) {
      return new FinderPattern[][] {
        { possibleCenters.get(0), possibleCenters.get(1), possibleCenters.get(2) }
      };
    }
    // largest module size first
    Collections.sort(possibleCenters, new ModuleSizeComparator());
    List<FinderPattern[]> results = new ArrayList<FinderPattern[]>();
    // The bounds leave room for a j and a k after each i, so every triple is visited once in
    // sorted order.
    for (int i = 0; i < size - 2; i++)
    {
      FinderPattern first = possibleCenters.get(i);
      if (first == null) {
        continue;
      }
      for (int j = i + 1; j < size - 1; j++)
      {
        FinderPattern second = possibleCenters.get(j);
        if (second == null) {
          continue;
        }
        // The ratio is taken against the smaller size. For sizes 12 and 11 the difference is 1.0 >
        // 0.5 and the ratio is 1/11 ≈ 0.09 ≥ 0.05, so the loop breaks. For sizes 4.0 and 3.7 the
        // difference is only 0.3, so the pair is kept whatever the ratio.
        float ratioFirstSecond = (first.getEstimatedModuleSize() - second.getEstimatedModuleSize())
            / Math.min(first.getEstimatedModuleSize(), second.getEstimatedModuleSize());
        // sizes only shrink further down the sorted list
        if (Math.abs(first.getEstimatedModuleSize() - second.getEstimatedModuleSize()) > 0.5F
            && ratioFirstSecond >= 0.05F) {
          break;
        }
        for (int k = j + 1; k < size; k++)
        {
          FinderPattern third = possibleCenters.get(k);
          if (third == null) {
            continue;
          }
          float ratioSecondThird = (second.getEstimatedModuleSize() - third.getEstimatedModuleSize())
              / Math.min(second.getEstimatedModuleSize(), third.getEstimatedModuleSize());
          if (Math.abs(second.getEstimatedModuleSize() - third.getEstimatedModuleSize()) > 0.5F
              && ratioSecondThird >= 0.05F) {
            break;
          }
          FinderPattern[] candidate = { first, second, third };
          // Reorders the array in place so that FinderPatternInfo can read the bottom-left,
          // top-left and top-right corners from fixed positions.
          ResultPoint.orderBestPatterns(candidate);
          FinderPatternInfo info = new FinderPatternInfo(candidate);
          float leftSide = ResultPoint.distance(info.getTopLeft(), info.getBottomLeft());
          float diagonal = ResultPoint.distance(info.getTopRight(), info.getBottomLeft());
          float topSide = ResultPoint.distance(info.getTopLeft(), info.getTopRight());
          // Averages the two sides and divides by the first center's module size. Sides of 210 and
          // 200 with module size 5 give 410 / 10 = 41 modules, which lies inside the accepted
          // range of 9 to 180.
          float moduleCount = (leftSide + topSide) / (first.getEstimatedModuleSize() * 2.0F);
          if (moduleCount > 180.0F || moduleCount < 9.0F) {
            continue;
          }
          // both sides must be about the same length
          if (Math.abs((leftSide - topSide) / Math.min(leftSide, topSide)) >= 0.1F) {
            // For sides 210 and 200 the ratio is 10 / 200 = 0.05, below the 0.1 limit, so the
            // triple goes on.
            continue;
          }
          // and the corner must be about a right angle
          float expectedDiagonal = (float) Math.sqrt(leftSide * leftSide + topSide * topSide);
          // For sides 210 and 200 the expected diagonal is sqrt(44100 + 40000) = 290. A measured
          // diagonal of 300 gives 10 / 290 ≈ 0.034 and passes.
          if (Math.abs((diagonal - expectedDiagonal) / Math.min(diagonal, expectedDiagonal)) >= 0.1F) {
            continue;
          }
          // A center may appear in several kept triples.
          results.add(candidate);
        }
      }
    }
    if (results.isEmpty()) {
      throw NotFoundException.getNotFoundInstance();
    }
    return results.toArray(new FinderPattern[results.size()][]);
  }
  
  /**
   * Hints act only by their presence: a key mapped to any value, even false, turns the option on.
   */
  public FinderPatternInfo[] findMulti(Map<DecodeHintType, ?> hints)
    throws NotFoundException
  {
    boolean tryHarder;
    if ((hints != null) && (hints.containsKey(DecodeHintType.TRY_HARDER))) {
      tryHarder = true;
    } else {
      tryHarder = false;
    }
    boolean pureBarcode;
    if ((hints != null) && (hints.containsKey(DecodeHintType.PURE_BARCODE))) {
      pureBarcode = true;
    } else {
      pureBarcode = false;
    }
    BitMatrix matrix = getImage();
    int maxRow = matrix.getHeight();
    int maxColumn = matrix.getWidth();
    // Skips 3 rows per 228 of height, so a height of 912 gives a step of 12. A step below
    // MIN_SKIP, or TRY_HARDER, forces MIN_SKIP.
    int rowSkip = (int)(3.0F * (maxRow / 228.0F));
    if ((rowSkip < MIN_SKIP) || tryHarder) {
      rowSkip = MIN_SKIP;
    }
    int[] stateCount = new int[5];
    for (int row = rowSkip - 1; row < maxRow; row += rowSkip)
    {
      stateCount[0] = 0;
      stateCount[1] = 0;
      stateCount[2] = 0;
      stateCount[3] = 0;
      stateCount[4] = 0;
      // Even states count black runs and odd states count white runs. A black pixel seen in a
      // white state moves on to the next black state.
      int currentState = 0;
      for (int column = 0; column < maxColumn; column++) {
        if (matrix.get(column, row))
        {
          if ((currentState & 0x1) == 1) {
            currentState++;
          }
          stateCount[currentState] += 1;
        }
        else if ((currentState & 0x1) == 0)
        {
          // A white pixel after the fifth run ends a candidate cross at this column.
          if (currentState == 4)
          {
            if ((foundPatternCross(stateCount)) && (handlePossibleCenter(stateCount, row, column, pureBarcode)))
            {
              // A confirmed center starts a fresh count from the current column.
              stateCount[0] = 0;
              stateCount[1] = 0;
              stateCount[2] = 0;
              stateCount[3] = 0;
              stateCount[4] = 0;
              currentState = 0;
              
              continue;
            }
            // If no center is confirmed, the last black-white-black runs become the first three
            // runs of the next candidate, and the current white pixel starts state 3 with a count
            // of 1.
            stateCount[0] = stateCount[2];
            stateCount[1] = stateCount[3];
            stateCount[2] = stateCount[4];
            stateCount[3] = 1;
            stateCount[4] = 0;
            currentState = 3;
            
            continue;
          }
          currentState++;
          stateCount[currentState] += 1;
        }
        else
        {
          stateCount[currentState] += 1;
        }
      }
      // A cross that runs up to the right edge is tested at the end of the row, with the column
      // set to maxColumn.
      if (foundPatternCross(stateCount)) {
        handlePossibleCenter(stateCount, row, maxColumn, pureBarcode);
      }
    }
    FinderPattern[][] patternInfo = selectBestPatterns();
    List<FinderPatternInfo> result  = new ArrayList<FinderPatternInfo>();
    for (FinderPattern[] pattern : patternInfo) {
    	// Orders each triple before wrapping it, because the three-center path in
    	// selectBestPatterns returns an unordered triple.
    	ResultPoint.orderBestPatterns(pattern);
    	result.add(new FinderPatternInfo(pattern));
    }
    if (result.isEmpty()) {
      return EMPTY_RESULT;
    }
    return result.toArray(new FinderPatternInfo[result.size()]);
  }
  
  /**
   * Orders finder patterns by descending estimated module size.
   */
  private static final class ModuleSizeComparator
    implements Serializable, Comparator
  {
    public int compareModuleSize(FinderPattern center1, FinderPattern center2)
    {
      double d = center2.getEstimatedModuleSize() - center1.getEstimatedModuleSize();
      
      return d < 0.0D ? -1 : d > 0.0D ? 1 : 0;
    }

	@Override
	public int compare(Object center1, Object center2) {
		return compareModuleSize((FinderPattern) center1, (FinderPattern) center2);
	}
  }
}
