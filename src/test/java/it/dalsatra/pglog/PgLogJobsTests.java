/*
 * Drives ItemService through the Spring context and reads the resulting log rows back through
 * PgLogRepository, checking the stored action type, resource type, before and after states and
 * field diff. Each test takes fresh ids from a shared counter so that rows from other tests or
 * earlier runs do not mix in. JSON is compared as parsed trees wherever key order could differ.
 */
package it.dalsatra.pglog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import it.dalsatra.pglog.ItemService.Item;
import it.dalsatra.pglog.entities.PG_log;
import it.dalsatra.pglog.models.ActionType;
import it.dalsatra.pglog.repositories.PgLogRepository;
import it.dalsatra.pglog.utils.Singleid;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/** The audit jobs, through a caller's bean that the application's component scan finds. */
@SpringBootTest(classes = PglogApplication.class)
class PgLogJobsTests {

    /**
     * Starts at the current time in milliseconds, so ids from one run differ from those of earlier
     * runs whose rows may still be in the database; incrementAndGet keeps them unique within a
     * run.
     */
    private static final AtomicLong IDS = new AtomicLong(System.currentTimeMillis());

    @Autowired
    private ItemService items;

    @Autowired
    private PgLogRepository repository;

    @Autowired
    private ObjectMapper mapper;

    private List<PG_log> rows(Object id) {
        // Looks rows up by the Item class name and the id as text, so an id of 42 is matched as
        // "42"; the tests read index 0 as the newest row.
        return repository.findLatestLogByResourceId(Item.class.getName(), String.valueOf(id));
    }

    private JsonNode json(String text) throws Exception {
        // Swaps single quotes for double ones so expected JSON can be written inside Java strings,
        // then parses it so that equality ignores key order and spacing.
        return mapper.readTree(text.replace('\'', '"'));
    }

    /** Lets the clock move on, so that rows of one resource have distinct action dates. */
    private static void tick() throws InterruptedException {
        Thread.sleep(10);
    }

    @Test
    void createStoresClassIdAndState() throws Exception {
        long id = IDS.incrementAndGet();
        items.create(new Item(id, "a", null));

        List<PG_log> rows = rows(id);
        assertEquals(1, rows.size());
        PG_log row = rows.get(0);
        assertEquals(ActionType.CREATE, row.getActionType());
        assertEquals(Item.class.getName(), row.getResourceType());
        assertEquals(json("{'id':" + id + ",'name':'a'}"), json(row.getDetailAfter()));
        assertNull(row.getDetailBefore());
        assertNull(row.getDetailDiff());
    }

    @Test
    void updateStoresLastLoggedStateAndDiffOfChangedFields() throws Exception {
        long id = IDS.incrementAndGet();
        items.create(new Item(id, "a", "n"));
        tick();
        items.update(new Item(id, "b", "n"));
        tick();
        items.update(new Item(id, "c", "n"));

        List<PG_log> rows = rows(id);
        assertEquals(List.of("c", "b", "a"),
                rows.stream().map(r -> r.getDetailAfter().replaceAll(".*\"name\":\"(\\w)\".*", "$1")).toList());
        // The update's before state must equal the previous row's after state, not the object
        // passed in.
        assertEquals(rows.get(1).getDetailAfter(), rows.get(0).getDetailBefore());
        assertEquals(json("{'name':{'from':'b','to':'c'}}"), json(rows.get(0).getDetailDiff()));
    }

    @Test
    void deleteStoresStateWithoutBeforeOrDiff() throws Exception {
        long id = IDS.incrementAndGet();
        items.delete(new Item(id, "a", null));

        PG_log row = rows(id).get(0);
        assertEquals(ActionType.DELETE, row.getActionType());
        assertEquals(json("{'id':" + id + ",'name':'a'}"), json(row.getDetailAfter()));
        assertNull(row.getDetailBefore());
        assertNull(row.getDetailDiff());
    }

    @Test
    void updateDiffRules() throws Exception {
        long id = IDS.incrementAndGet();
        // No earlier log: the before state and the diff are empty.
        items.update(new Item(id, "a", null));
        PG_log first = rows(id).get(0);
        assertEquals("{}", first.getDetailBefore());
        assertEquals("{}", first.getDetailDiff());

        // "note" is only in the after state and is not reported; the explicit null of "name" is.
        tick();
        items.update(new Item(id, null, "x"));
        assertEquals(json("{'name':{'from':'a','to':null}}"), json(rows(id).get(0).getDetailDiff()));
    }

    @Test
    void methodReturningNullOrThrowingWritesNoRow() {
        long before = repository.count();
        assertNull(items.create(null));

        IllegalStateException thrown = new IllegalStateException("boom");
        assertSame(thrown, assertThrows(IllegalStateException.class, () -> items.fail(thrown)));
        // The count is compared across both calls, so a row written by either one fails the test.
        assertEquals(before, repository.count());
    }

    @Test
    void integerIdIsStoredAndOtherIdTypesAsMinusOne() {
        // Reduces the long counter into int range, so the Item carries an Integer id rather than a
        // Long.
        int intId = (int) (IDS.incrementAndGet() % Integer.MAX_VALUE);
        items.create(new Item(intId, "int", null));
        assertEquals(1, rows(intId).size());

        String name = "string-id-" + IDS.incrementAndGet();
        items.create(new Item("abc", name, null));
        // A String id is stored as -1, so many rows may share it and this row is found by its
        // unique name instead.
        assertTrue(rows(-1).stream().anyMatch(r -> r.getDetailAfter().contains(name)));
    }

    @Test
    void statesLongerThan255CharactersAreStoredWhole() throws Exception {
        long id = IDS.incrementAndGet();
        items.create(new Item(id, "a".repeat(400), null));
        tick();
        Item after = new Item(id, "b".repeat(400), null);
        items.update(after);

        PG_log row = rows(id).get(0);
        // Compares the exact serialized string, so a state cut at 255 characters would fail here.
        assertEquals(mapper.writeValueAsString(after), row.getDetailAfter());
        assertEquals(rows(id).get(1).getDetailAfter(), row.getDetailBefore());
        assertEquals(json("{'name':{'from':'" + "a".repeat(400) + "','to':'" + "b".repeat(400) + "'}}"),
                json(row.getDetailDiff()));
    }

    @Test
    void logsSavedAtTheSameTimeGetDistinctIds() throws Exception {
        Set<Long> ids = ConcurrentHashMap.newKeySet();
        List<Thread> threads = Stream.generate(() -> new Thread(() -> {
            for (int i = 0; i < 100_000; i++) {
                ids.add(Singleid.getId());
            }
        })).limit(4).toList();
        threads.forEach(Thread::start);
        for (Thread thread : threads) {
            thread.join();
        }
        // Four threads each take 100,000 ids; 400,000 distinct entries in the set means no two
        // calls returned the same id.
        assertEquals(400_000, ids.size());
    }
}
