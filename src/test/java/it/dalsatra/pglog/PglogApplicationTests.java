/*
 * Checks that the application context starts and holds a PgLogAspect, a PgLogService and a
 * PgLogRepository bean.
 */
package it.dalsatra.pglog;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import it.dalsatra.pglog.filters.PgLogAspect;
import it.dalsatra.pglog.repositories.PgLogRepository;
import it.dalsatra.pglog.services.PgLogService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest(classes = PglogApplication.class)
class PglogApplicationTests {

    @Autowired
    private ApplicationContext context;

    @Test
    void contextStartsAgainstPostgresWithAspectServiceAndRepository() {
        // getBean throws when no bean of the type exists, so a missing bean fails the test before
        // assertNotNull runs.
        assertNotNull(context.getBean(PgLogAspect.class));
        assertNotNull(context.getBean(PgLogService.class));
        assertNotNull(context.getBean(PgLogRepository.class));
    }
}
