/*
 * Supplies orderings and filters for Facility lists. Two static comparators sort by name or by
 * distance, and three instance methods build Guava predicates that keep facilities in a block,
 * within a distance, or both. The predicate builders need a CompartorUtility object, while the
 * comparators do not.
 */
package com.app.tbmukt.util;

import com.app.tbmukt.bean.Facility;
import com.google.common.base.Predicate;

import java.util.Comparator;

public class CompartorUtility {

    public static Comparator<Facility> NameComparator = new Comparator<Facility>() {

            @Override
            public int compare(Facility fruit1, Facility fruit2) {
                String fruitName1 = fruit1.getFacilityName();
                String fruitName2 = fruit2.getFacilityName();

                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", and a null
                // facility name throws.
                return fruitName1.compareTo(fruitName2);
            }
        };


        public static Comparator<Facility> DistanceComparator = new Comparator<Facility>() {

            @Override
            public int compare(Facility object1, Facility object2) {
                // Each distance is truncated to int before subtracting, so 2.9 and 2.1 both become
                // 2 and compare equal.
                return (int)object1.getDistance() - (int)object2.getDistance();
            }

        };







        public Predicate<Facility> facilityBlockPredicate(final String blockId)
        {
            return new Predicate<Facility>()
            {
                @Override
                public boolean apply(Facility facility)
                {
                    // The block match ignores case, and a null blockId argument throws when the
                    // predicate runs.
                    return blockId.equalsIgnoreCase(facility.getBlockId())
                            ;
                }
            };
        }

        public Predicate<Facility> facilityDisPredicate(final long distance)
        {
            return new Predicate<Facility>()
            {
                @Override
                public boolean apply(Facility facility)
                {
                    return (facility.getDistance()<=distance)
                            ;
                }
            };
        }



        public Predicate<Facility> facilityBlockDisPredicate(final long distance,final String blockId)
        {
            return new Predicate<Facility>()
            {
                @Override
                public boolean apply(Facility facility)
                {
                    // The block match here is case-sensitive, and the distance bound is inclusive;
                    // both tests must pass.
                    return  (blockId.equals(facility.getBlockId()) && (facility.getDistance()<=distance))
                            ;
                }
            };
        }




}
